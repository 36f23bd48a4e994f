// Stand-in for the Facebook SDK 3.x: how a session logs in (ignored; no UI is shown).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
