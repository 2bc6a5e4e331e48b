/*
 * Checked exception for a failed exchange with the server, which can carry the HTTP status code
 * and response body. Only the three-argument constructor sets them; every other constructor leaves
 * the code 0 and the text empty.
 */
package com.talrabex.price.rest;

public class AportCommunicationException extends Exception {
	private static final long serialVersionUID = 5029494645335565816L;
	private final int responseCode;
	private final String responseString;

	public AportCommunicationException() {
		super();
		// A code of 0 and empty text mean no server reply is attached, so callers can test the
		// code without a null check.
		responseCode = 0;
		responseString = "";
	}

	public AportCommunicationException(String string) {
		super(string);
		responseCode = 0;
		responseString = "";

	}

	public AportCommunicationException(String message, int statusCode, String responseText) {
		super(message);
		responseCode = statusCode; 
		responseString = responseText;

	}

	public AportCommunicationException(String message, Throwable t) {
		super(message, t);
		responseCode = 0;
		responseString = "";
	}

	public AportCommunicationException(Throwable t) {
		super(t);
		responseCode = 0;
		responseString = "";
	}

	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @return the responseString
	 */
	public String getResponseString() {
		return responseString;
	}
}
