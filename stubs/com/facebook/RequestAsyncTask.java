package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x com.facebook.RequestAsyncTask: the handle of a request started
 * with Request.executeAsync(); the answer arrives on the main looper.
 */
public class RequestAsyncTask {

	RequestAsyncTask() {
	}
}
