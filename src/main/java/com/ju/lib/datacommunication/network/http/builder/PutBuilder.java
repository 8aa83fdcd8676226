/*
 * Holds an optional body and builds a PUT HiRequest from it, using the url set through
 * RequestBuilder.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

/**
 * A PUT of the given body.
 */
public class PutBuilder extends RequestBuilder<PutBuilder> {

    private HiRequest.Body mBody;

    public PutBuilder(HiHttpClient client) {
        super(client);
    }

    public PutBuilder body(HiRequest.Body body) {
        mBody = body;
        return this;
    }

    @Override
    protected HiRequest buildRequest() {
        // If body() was never called, the request carries a null body.
        return new HiRequest(HiRequest.Method.PUT, mUrl, mBody);
    }
}
