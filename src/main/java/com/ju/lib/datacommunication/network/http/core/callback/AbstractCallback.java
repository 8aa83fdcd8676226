/*
 * Turns a raw HTTP outcome into exactly one typed callback: a successful response is parsed by the
 * subclass's parse and then handed to onResponse, while transport failures, non-success statuses,
 * null parse results and parse exceptions all go to onFailure with a status code. Both outcomes
 * pass through success or error, which run the callback directly when getHandler returns null and
 * otherwise post it to that Handler's thread.
 */
package com.ju.lib.datacommunication.network.http.core.callback;

import android.os.Handler;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.ICallback;

/**
 * @param <T>
 */
public abstract class AbstractCallback<T> implements ICallback {

	@Override
	public final void response(HiResponse response) throws HttpException {
		if(response.isSuccessful()) {
			// Stays true until parse returns, so the generic catch below can tell a parse failure
			// from an exception thrown while delivering the result through success.
			boolean deserializerError = true;
			try {
				T t = parse(response);
				deserializerError = false;
				if(t != null) {
					success(response, t);
				}
				else {
					// A successful response that parses to null is reported as status 1002, the
					// same code DeserializationCallback uses for a failed parse.
					error(response.getRequest(), response.getTrace(), 
						1002, new HttpException(1002));
				}
			}
			catch(HttpException e) {
				error(response.getRequest(), response.getTrace(), 
					e.getCode(), e);
			}
			catch(Exception e) {
				// only failures raised before parsing finished are reported
				if(deserializerError) {
					error(response.getRequest(), response.getTrace(), -1, e);
				}
				else {
					e.printStackTrace();
				}
			}
		}
		else {
			// The server's own status code and message are passed through, so onFailure sees the
			// real HTTP code here and a library code (1001, 1002, -1) elsewhere.
			error(response.getRequest(),response.getTrace(), response.getCode(), 
				new HttpException(response.getCode(), response.getMessage()));
		}
	}

	@Override
	final public void failure(HiRequest request, HiResponse.Trace trace, Exception e) {
		// Transport-level failures, where no response exists, are always reported with status
		// 1001.
		error(request, trace, 1001, e);
	}

	/**
	 * Package-private, so only subclasses in this package can supply the parsing step; a thrown
	 * HttpException becomes onFailure with that exception's code.
	 */
	abstract T parse(HiResponse response) throws HttpException;

	private void success(final HiResponse response, final T t) {
		Handler handler = getHandler();
		if(handler == null) {
			onResponse(response, t);
		}
		else {
				handler.post(new Runnable() {
				public void run() {
					onResponse(response, t);
				}
			});
		}
	}

	private void error(final HiRequest request, final HiResponse.Trace trace, final int status, final Exception e) {
		Handler handler = getHandler();
		if(handler == null) {
			onFailure(request, trace, status, e);
		}
		else {
			handler.post(new Runnable() {
				public void run() {
					onFailure(request, trace, status, e);
				}
			});
		}
	}

	/**
	 * Returning null keeps delivery on the thread that called response or failure; override to
	 * return a Handler (for example, one bound to the main looper) to move onResponse and
	 * onFailure onto its thread.
	 */
	public Handler getHandler() {
		return null;
	}

	public abstract void onResponse(HiResponse response, T t);

	public abstract void onFailure(HiRequest request, HiResponse.Trace trace, int status, Exception e);
}
