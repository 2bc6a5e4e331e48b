package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: names an API a client
 * is built with; O is the type of its options.
 */
public final class Api<O> {
}
