package com.facebook;

/** Stand-in for the Facebook SDK 3.x com.facebook.Response: the outcome of a Graph request. */
public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}
}
