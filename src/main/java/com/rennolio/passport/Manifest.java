/*
 * Holds the package's custom permission names as string constants in a nested class.
 */
package com.rennolio.passport;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rennolio.passport.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.rennolio.passport.permission.MAPS_RECEIVE";
    }
}
