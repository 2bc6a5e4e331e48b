/*
 * Builds one HTTP request with the Apache client, sends it on the calling thread and turns the
 * reply into a T through a ResponseParser. Results go to an AcquireResponceCallback on the main
 * thread: the parsed value, or an error code with a message. setHttpClient must be called before
 * any send, because every send path uses httpclient. Then parameters, headers or a JSON body are
 * set and one of the run methods is called; runSyncTask returns the value instead of calling back.
 * sendFailureOrResend counts attempts and posts this request back to requestHandler with a random
 * delay until maxRetries is reached.
 */
package com.talrabex.price.rest;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.rest.parser.ResponseParser;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ActivityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AportHttpRequest<T> {
	public static final String USER_AGENT_HEADER_NAME = "User-Agent";
	/**
	 * Zero retries, and requests already sent are not resent; runSinglepartTask installs it when
	 * disableRetry is set.
	 */
	public static final HttpRequestRetryHandler NO_RETRY_HANDLER = new DefaultHttpRequestRetryHandler(0, false);
	public static final int MEDIUM_RETRIES = 3;
	public static final int MAX_RETRIES = 10;
	public static final String TAG = "HttpRequest";
	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String DEFAULT_CONTENT_TYPE = "application/json";

	public enum Method {
		GET, POST, DELETE, PUT
	};

	/**
	 * Returns an empty string for an empty list; otherwise "?" then name=value pairs joined by
	 * "&", each part URL-encoded as UTF-8, e.g. [(q, a b), (p, 1)] gives ?q=a+b&p=1.
	 */
	public static String getGetParamsString(List<NameValuePair> answerValues) throws UnsupportedEncodingException {
		StringBuilder uriBuilder = new StringBuilder();
		for (int i = 0; i < answerValues.size(); i++) {
			if (i == 0) {
				uriBuilder.append("?");
			} else {
				uriBuilder.append("&");
			}
			NameValuePair nvp = answerValues.get(i);
			uriBuilder.append(URLEncoder.encode(nvp.getName(), DEFAULT_ENCODING)).append("=").append(URLEncoder.encode(nvp.getValue(), DEFAULT_ENCODING));
		}
		return uriBuilder.toString();
	}

	private URI uri;
	private ResponseParser<T> task;
	private Map<String, String> additionalHeaders;
	/**
	 * Counts failures for sendFailureOrResend; it sets both the retry limit check and the backoff
	 * bound.
	 */
	private int attempts;
	private int sucessResult = 0;
	/**
	 * Defaults to 0, so unless setMaxRetries is called the first sendFailureOrResend reports the
	 * error at once.
	 */
	protected int maxRetries;
	private DefaultHttpClient httpclient;
	private boolean disableRetry;
	private JSONObject jsonObject;

	private Method method;

	private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	protected AcquireResponceCallback<T> processorCallback;

	protected Handler requestHandler;

	/**
	 * @param method
	 * @param uri
	 * @param task
	 * @param additionalHeaders
	 *            Map of additional HTTP headers.
	 */
	public AportHttpRequest(Method method, URI uri, ResponseParser<T> task, Map<String, String> additionalHeaders) {
		this.method = method;
		this.uri = uri;
		this.task = task;
		this.additionalHeaders = additionalHeaders;

		this.attempts = 0;

	}

	/**
	 * @param method
	 * @param uri
	 * @param task
	 */
	public AportHttpRequest(Method method, URI uri, ResponseParser<T> task) {
		this(method, uri, task, null);
	}

	/**
	 * Sets the client's cookie store and cookie specs to null before each call, then wraps the
	 * status and body of any reply, including errors, in an AportHttpResponse. Only protocol and
	 * I/O failures become an AportCommunicationException, with code 0.
	 */
	protected AportHttpResponse executeOrThrow(HttpRequestBase http) throws AportCommunicationException {
		 HttpResponse response;
		try {
			http.setHeader("Accept", "application/json");
			httpclient.setCookieStore(null);
			httpclient.setCookieSpecs(null);
			
			response = httpclient.execute(http);
			int statusCode = response.getStatusLine().getStatusCode();
			// A reply without a body (204, 304) has no entity; its text is empty.
			String responseText = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			Log.e("responseText", statusCode + " " + responseText + " ");
			return new AportHttpResponse(statusCode, responseText);
		} catch (ClientProtocolException e) {
			throw new AportCommunicationException(e);
		} catch (IOException e) {
			throw new AportCommunicationException(e);
		}
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	/**
	 * @return the nextResendTime
	 */
	protected int getNextResendTime() {
		// The upper bound is 100 * 4^min(4, attempts) ms: attempts 1 gives a delay in [0, 400), 2
		// in [0, 1600), and 4 or more in [0, 25600). The bound is never below 100, so nextInt
		// always gets a positive argument.
		int maxTime = (int) (100 * (Math.pow(4, Math.min(4, attempts))));
		Random generator = new Random();
		return generator.nextInt(maxTime);
	}

	/**
	 * Returns the internal list itself, so adding to it changes what the next prepareRestCall
	 * sends.
	 */
	public List<NameValuePair> getParameters() {
		return parameters;
	}

	public AcquireResponceCallback<?> getProcessorCallback() {
		return processorCallback;
	}

	public Handler getRequestHandler() {
		return requestHandler;
	}

	public int getSucessResult() {
		return sucessResult;
	}

	/**
	 * GET appends the parameters to the URI as a query string, while PUT and POST send them as a
	 * UTF-8 form body. DELETE gets neither the parameters nor the additional headers here;
	 * executeOrThrow still adds Accept.
	 */
	public HttpRequestBase prepareRestCall() throws UnsupportedEncodingException {
		HttpRequestBase http = null;
		switch (method) {
		case GET:
			http = new HttpGet(uri + getGetParamsString(parameters));
			http.setHeader("Accept", "application/json");

			setAdditionalHeaders(http);
			break;
		case PUT:
			http = new HttpPut(uri);
			((HttpPut) http).setEntity(new UrlEncodedFormEntity(parameters, DEFAULT_ENCODING));
			http.setHeader("Accept", "application/json");

			setAdditionalHeaders(http);
			break;
		case POST:
			http = new HttpPost(uri);
			http.setHeader("Accept", "application/json");

			setAdditionalHeaders(http);
			((HttpPost) http).setEntity(new UrlEncodedFormEntity(parameters, DEFAULT_ENCODING));

			break;
		case DELETE:
			http = new HttpDelete(uri);

			break;
		default:
			throw new IllegalArgumentException("Unsupported method " + method.toString());
		}

		return http;
	}

	/**
	 * Logs the URI and, for a POST, reads the whole entity content in 1024-character chunks into
	 * one log line; read and state errors are printed and ignored.
	 */
	private void printRequest(HttpRequestBase http) {

		Log.e(TAG, "http.getURI: " + http.getURI().toString());
			if (http instanceof HttpPost) {
				try {
					InputStream is;
					is = ((HttpPost) http).getEntity().getContent();
			
				InputStreamReader inputStreamReader = new InputStreamReader(is);

		        final int BUFFER_SIZE = 1024;
		        final char[] bufferC = new char[BUFFER_SIZE];
		        final StringBuilder outC = new StringBuilder();
		        int outBufferRead = inputStreamReader.read(bufferC);
		        while(outBufferRead > 0) {
		            outC.append(bufferC, 0, outBufferRead);
		            outBufferRead = inputStreamReader.read(bufferC);
		        }
		        Log.e(TAG, "HttpPost " + outC.toString());
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Posts jsonObject as a UTF-8 JSON body, ignoring parameters and additional headers;
	 * setJSONObject must be called first.
	 */
	public void runJSONTask() {
		HttpPost http = new HttpPost(uri);
		StringEntity ent;
		try {
			ent = new StringEntity(jsonObject.toString(), DEFAULT_ENCODING);
			http.setEntity(ent);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			sendErrorCallBack(HandlerConstants.FAILED_RESULT, e.getMessage());
		}
		
		http.setHeader("Accept", "application/json");
		http.setHeader("Content-type", "application/json; charset=UTF-8");
		sendHttp(http);

	}
	/**
	 * Sends one part built from the field name, file name, stream and content type. The Expect and
	 * retry-handler changes are made on the client object itself, so they stay for later requests
	 * that use the same client.
	 */
	public void runSinglepartTask(final String propName, final String filename, final InputStream inputStream, final String contentType) {
		final HttpPost httpPost = new HttpPost(uri);
		

	
		SimpleMultipartEntity multipartContent = new SimpleMultipartEntity();
		multipartContent.addPart(propName, filename, inputStream, contentType);
		httpPost.setEntity(multipartContent);
		// Disable sending "Expect: 100-continue".
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		if (disableRetry) {
			httpclient.setHttpRequestRetryHandler(NO_RETRY_HANDLER);
		}
			sendHttp(httpPost);

	}
	
	/**
	 * Runs on the calling thread and returns the parsed value only for status 200. Any other
	 * status, or a transport, encoding or JSON error, prints a stack trace and returns null. An
	 * APIError from the parser propagates to the caller.
	 */
	public T runSyncTask() throws APIError {

		try {
			HttpRequestBase http = prepareRestCall();
			AportHttpResponse response = executeOrThrow(http);
			if (response.isOK()) {
				return task.parseResponseText(response.getResponseText());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (AportCommunicationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		return null;
	}

	/**
	 * An encoding failure while building the request goes to the error callback as FAILED_RESULT
	 * instead of being thrown.
	 */
	public void runTask() {

		try {
			HttpRequestBase http = prepareRestCall();
			sendHttp(http);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
			sendErrorCallBack(HandlerConstants.FAILED_RESULT, e.getMessage());
		}
	}
	

	/**
	 * Posts onSucceed to the main thread; if no callback is set the result is dropped.
	 */
	public void sendCallBack(final T result) {
		if (processorCallback != null) {
			ActivityUtil.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					processorCallback.onSucceed(result);

				}
			});
		}
	}

	/**
	 * onError receives either FAILED_RESULT, an APIError's code or a raw HTTP status; with no
	 * callback set nothing happens.
	 */
	public void sendErrorCallBack(final int result, final String errorMessage) {
		if (processorCallback != null) {
			ActivityUtil.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					processorCallback.onError(result, errorMessage);
				}
			});
		}
	}

	/**
	 * attempts is incremented first, so with maxRetries 3 the request is rescheduled after
	 * failures 1 and 2, and the third call reports FAILED_RESULT with the text. requestHandler
	 * must be set; the message carries this request under RESEND_TASK.
	 */
	public void sendFailureOrResend(String responseText) {

		Message msg = requestHandler.obtainMessage();
		attempts++;
		if (attempts < maxRetries) {
			msg.obj = this;
			msg.what = HandlerConstants.RESEND_TASK;
			requestHandler.sendMessageDelayed(msg, getNextResendTime());
		} else {
			sendErrorCallBack(HandlerConstants.FAILED_RESULT, responseText);
		}

	}

	/**
	 * For status 200 the parsed value goes to onSucceed, and an APIError from the parser goes to
	 * onError with its own code. Any other status goes to onError with that status and the raw
	 * body, e.g. 401 with the server's text. Transport and JSON errors go to onError as
	 * FAILED_RESULT with the exception message.
	 */
	private void sendHttp(HttpRequestBase http) {
		try {
			
			printRequest(http);

			AportHttpResponse response = executeOrThrow(http);

			if (response.isOK()) {
				try {
					sendCallBack(task.parseResponseText(response.getResponseText()));
				} catch (APIError e) {
					sendErrorCallBack(e.getCode(), e.getMessage());

				}

			} else {
				sendErrorCallBack(response.getResponseCode(), response.getResponseText());
			}
		} catch (AportCommunicationException e) {
			Log.e(TAG, e.getMessage());

			sendErrorCallBack(HandlerConstants.FAILED_RESULT, e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			sendErrorCallBack(HandlerConstants.FAILED_RESULT, e.getMessage());
		}
	}

	/**
	 * setHeader replaces any header of the same name, but executeOrThrow sets Accept again just
	 * before sending.
	 */
	private void setAdditionalHeaders(HttpMessage http) {
		if (additionalHeaders != null) {
			for (String key : additionalHeaders.keySet()) {
				http.setHeader(key, additionalHeaders.get(key));
			}

		}

	}

	public void setDisableRetry(boolean disableRetry) {
		this.disableRetry = disableRetry;
	}

	public void setHttpClient(DefaultHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	public void setJSONObject(JSONObject object) {
		this.jsonObject = object;
	}


	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * Appends, so calling it twice with one key sends that key twice.
	 */
	public void setParameter(String key, String value) {

		parameters.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Refills the existing list instead of keeping the caller's list, so later changes to the
	 * argument do not reach this request.
	 */
	public void setParameters(List<NameValuePair> parameters) {
		this.parameters.clear();
		for (NameValuePair entry : parameters) {
			this.parameters.add(entry);
		}
	}

	public void setProcessorCallback(AcquireResponceCallback<T> processorCallback) {
		this.processorCallback = processorCallback;
	}

	public void setRequestHandler(Handler requestHandler) {
		this.requestHandler = requestHandler;
	}

	public void setSucessResult(int sucessResult) {
		this.sucessResult = sucessResult;
	}
}
