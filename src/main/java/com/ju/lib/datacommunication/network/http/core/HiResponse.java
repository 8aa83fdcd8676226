/*
 * The read-only result of a request. It can only be made through Builder, because the constructor
 * is private. Builder collects request, status, message, trace and body, and build() copies those
 * references into a new HiResponse. Body is abstract and reads can throw HttpException. Trace
 * links the hops of one call into a singly linked list.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * The reply to a HiRequest, as HttpStackImpl builds it from OkHttp's response.
 */
public class HiResponse {

    private final HiRequest mRequest;
    private final int mCode;
    private final String mMessage;
    private final HiHttpHeaders mHeaders;
    private final Trace mTrace;
    private final Body mBody;

    private HiResponse(Builder builder) {
        mRequest = builder.mRequest;
        mCode = builder.mCode;
        mMessage = builder.mMessage;
        mHeaders = builder.mHeaders;
        mTrace = builder.mTrace;
        mBody = builder.mBody;
    }

    /**
     * True for a 2xx status code.
     */
    public boolean isSuccessful() {
        // Example: 204 passes; 199 and 304 do not.
        return mCode >= 200 && mCode < 300;
    }

    public HiRequest getRequest() {
        return mRequest;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Trace getTrace() {
        return mTrace;
    }

    public Body getBody() {
        return mBody;
    }

    public static class Builder {
        private HiRequest mRequest;
        /**
         * Starts at 0, so a response built without code() reports 0 and isSuccessful() returns
         * false.
         */
        private int mCode;
        private String mMessage;
        private final HiHttpHeaders mHeaders = new HiHttpHeaders();
        private Trace mTrace;
        private Body mBody;

        public Builder request(HiRequest request) {
            mRequest = request;
            return this;
        }

        public Builder code(int code) {
            mCode = code;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.add(name, value);
            return this;
        }

        public Builder trace(Trace trace) {
            mTrace = trace;
            return this;
        }

        public Builder body(Body body) {
            mBody = body;
            return this;
        }

        /**
         * Nothing is validated, so the request, message, trace and body may all be null in the
         * result.
         */
        public HiResponse build() {
            return new HiResponse(this);
        }
    }

    /**
     * The body can be read once, by one of string(), bytes() or getInputStream().
     */
    public abstract static class Body {

        /**
         * string() and bytes() throw HttpException when reading fails. getInputStream declares no
         * exception.
         */
        public abstract String string() throws HttpException;

        public abstract InputStream getInputStream();

        public abstract long contentLength();

        public abstract byte[] bytes() throws HttpException;
    }

    /**
     * One network hop of a request: the url asked for and the address it went to. Each further hop
     * of the same call, after a redirect or a retry, is the next one.
     */
    public static class Trace {
        private final String mUrl;
        private final InetSocketAddress mAddress;
        /**
         * Volatile, so a hop linked by one thread is visible to another thread walking the chain.
         */
        private volatile Trace mNext;

        public Trace(String url, InetSocketAddress address) {
            mUrl = url;
            mAddress = address;
        }

        public String getUrl() {
            return mUrl;
        }

        public InetSocketAddress getAddress() {
            return mAddress;
        }

        public Trace getNext() {
            return mNext;
        }

        /**
         * Replaces any existing link, so new hops must be attached to the last Trace. To read
         * every hop, follow getNext until it returns null.
         */
        public void setNext(Trace next) {
            mNext = next;
        }
    }
}
