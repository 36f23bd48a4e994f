package com.rennolio.passport;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
