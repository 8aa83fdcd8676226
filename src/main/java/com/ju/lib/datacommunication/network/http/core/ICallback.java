/*
 * Lets the caller of an enqueued request receive its result: response() gets the reply and
 * failure() gets the request, its hop trace and the error.
 */
package com.ju.lib.datacommunication.network.http.core;

/**
 * Receives the outcome of an enqueued request, on an OkHttp thread.
 */
public interface ICallback {

    void response(HiResponse response) throws HttpException;

    void failure(HiRequest request, HiResponse.Trace trace, Exception e);
}
