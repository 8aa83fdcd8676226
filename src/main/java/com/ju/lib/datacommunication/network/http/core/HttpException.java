/*
 * A checked exception that carries an int code alongside the usual message and cause. The code is
 * fixed at construction; the trace is attached later.
 */
package com.ju.lib.datacommunication.network.http.core;

/**
 * A failed request. The code is the HTTP status, or one of the library's own: 1001 connection or
 * read error, 1002 deserialization error, 1003 signature error, -1 invalid request.
 */
public class HttpException extends Exception {

    private final int mCode;
    /**
     * Not final and null until setTrace is called, so code that knows the hops can attach them
     * after creating the exception.
     */
    private HiResponse.Trace mTrace;

    /**
     * This constructor leaves getMessage() null.
     */
    public HttpException(int code) {
        mCode = code;
    }

    public HttpException(int code, String message) {
        super(message);
        mCode = code;
    }

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public HiResponse.Trace getTrace() {
        return mTrace;
    }

    public void setTrace(HiResponse.Trace trace) {
        mTrace = trace;
    }
}
