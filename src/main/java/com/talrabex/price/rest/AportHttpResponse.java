package com.talrabex.price.rest;

public class AportHttpResponse {

	private int responseCode;
	private String responseText;

	public AportHttpResponse(int responseCode, String responseText) {
		setResponseCode(responseCode);
		setResponseText(responseText);
	}

	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @return the responseText
	 */
	public String getResponseText() {
		return responseText;
	}

	/**
	 * @return true if response code is between 500 and 502
	 */
	public boolean isNeedToResend() {
		// True only for 500, 501 and 502; 503 and higher return false.
		return responseCode != 200 && responseCode <= 502 && responseCode >= 500;
	}

	/**
	 * @return true if response code = 200
	 */
	public boolean isOK() {
		// Only exactly 200 counts; AportHttpRequest treats 201 or 204 as errors.
		return responseCode == 200;
	}

	/**
	 * Same value as HandlerConstants.TOKEN_ERROR.
	 */
	public boolean isTokenError() {

		return responseCode == HandlerConstants.TOKEN_ERROR;
	}

	/**
	 * @param responseCode
	 *            the responseCode to set
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * @param responseText
	 *            the responseText to set
	 */
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
}
