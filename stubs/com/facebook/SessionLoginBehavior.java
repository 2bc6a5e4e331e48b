package com.facebook;

/** Stand-in for the Facebook SDK 3.x com.facebook.SessionLoginBehavior. */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
