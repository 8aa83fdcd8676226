/*
 * Describes one HTTP call, which GetBuilder and PutBuilder build and HiHttpClient passes to
 * HttpStack. Each instance takes a process-unique id from a shared counter. After construction,
 * only the start time and the cancel handle bound by the stack change, and both are volatile so
 * other threads see the new values. The stack writes bodies through Body.writeTo, and BytesBody is
 * the in-memory form that createBody makes.
 */
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One request as the builders make it: method, url and body. No caller here adds headers or a
 * response signature, so the headers stay empty and getSignature() gives null.
 */
public class HiRequest {

    /**
     * 默认重试次数: RetryInterceptor sends a request that fails once more. No caller sets another
     * count.
     */
    private static final int DEFAULT_RETRY = 1;

    private static final AtomicLong sNextId = new AtomicLong(1);

    /**
     * getAndIncrement is atomic, so requests built on different threads never share an id. The
     * first request gets 1.
     */
    private final long mId = sNextId.getAndIncrement();
    private final Method mMethod;
    private final String mUrl;
    private final Body mBody;
    private final HiHttpHeaders mHeaders = new HiHttpHeaders();
    /**
     * Volatile because one thread may set the start time while another reads it.
     */
    private volatile long mStartTime;

    /** Set by HttpStack.bindCancelable while the request runs. */
    volatile HttpStack.Cancelable mCancelable;

    public HiRequest(Method method, String url, Body body) {
        mMethod = method;
        mUrl = url;
        mBody = body;
    }

    public long getId() {
        return mId;
    }

    public Method getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Body getBody() {
        return mBody;
    }

    public HiHttpHeaders getHeaders() {
        return mHeaders;
    }

    public ISignature getSignature() {
        return null;
    }

    public int getRetry() {
        return DEFAULT_RETRY;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public static Body createBody(String contentType, byte[] content) {
        return new BytesBody(contentType, content);
    }

    /**
     * The builders here only ever use GET and PUT.
     */
    public enum Method {
        GET, POST, HEAD, PUT, DELETE, PATCH
    }

    /**
     * A request body. A null contentType sends no Content-Type of its own.
     */
    public abstract static class Body {

        public abstract String contentType();

        public abstract long contentLength() throws IOException;

        public abstract void writeTo(OutputStream out) throws IOException;
    }

    /**
     * A body of bytes held in memory.
     */
    public static class BytesBody extends Body {
        private final String mContentType;
        private final byte[] mContent;

        /**
         * The array is kept by reference and not copied, so changing it before the send changes
         * what goes out.
         */
        public BytesBody(String contentType, byte[] content) {
            mContentType = contentType;
            mContent = content;
        }

        @Override
        public String contentType() {
            return mContentType;
        }

        @Override
        public long contentLength() {
            // The length comes straight from the array. A null array throws NullPointerException
            // here and in writeTo.
            return mContent.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // The whole array is written on every call, so the same bytes can be written again,
            // for example on a retry.
            out.write(mContent);
        }
    }
}
