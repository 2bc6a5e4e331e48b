/*
 * Integer codes and string keys shared by the request classes. FAILED_RESULT goes to error
 * callbacks, TOKEN_ERROR matches HTTP 401 in isTokenError, and RESEND_TASK tags handler messages
 * that rerun a request.
 */
package com.talrabex.price.rest;

/**
 * The constants indicating the event type
 */
public final class HandlerConstants {

	private HandlerConstants() {
	}

	public static final int OK_RESULT = 0;
	public static final int CONTINUE = 2;
	public static final int OK_RESOLVED = 100;
	public static final int OK_NOT_RESOLVED = 101;

	public static final int FAILED_RESULT = 1;
	public static final int RESEND_TASK = 500;
	public static final int PASSWORD_OBTAINED = 1000;

	public static final String LOGIN = "login";
	public static final String REQUEST = "request";
	public static final int TOKEN_ERROR = 401;
	public static final int NOT_SUCCEED_RESULT = 6;

}
