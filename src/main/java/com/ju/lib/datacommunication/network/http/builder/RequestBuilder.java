/*
 * A generic base in which T is the concrete builder, so url() returns the subclass and a call
 * chain can continue into methods such as addQueryParams.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;

/**
 * What the request builders share: the url, and execute(), which runs the built request on the
 * client and blocks until the reply.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected final HiHttpClient mClient;
    protected String mUrl;

    RequestBuilder(HiHttpClient client) {
        mClient = client;
    }

    @SuppressWarnings("unchecked")
    public T url(String url) {
        mUrl = url;
        // The unchecked cast holds as long as each subclass names itself as T, as GetBuilder and
        // PutBuilder do.
        return (T) this;
    }

    protected abstract HiRequest buildRequest();

    /**
     * Each call builds a new HiRequest from the current fields, so a builder can be executed
     * again, for example after changing url.
     */
    public HiResponse execute() throws HttpException {
        return mClient.execute(buildRequest());
    }
}
