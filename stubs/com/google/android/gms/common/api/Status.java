/*
 * Keeps only a code, with no message or resolution.
 */
package com.google.android.gms.common.api;

/** Stand-in for Google Play services' com.google.android.gms.common.api.Status. */
public final class Status implements Result {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
