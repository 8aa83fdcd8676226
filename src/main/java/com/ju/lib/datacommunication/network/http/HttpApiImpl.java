/*
 * A package-private IHttpApi that gives every builder it creates the same HiHttpClient, so all
 * requests run on that client's stack.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PutBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

class HttpApiImpl implements IHttpApi {

    private final HiHttpClient mClient;

    HttpApiImpl(HiHttpClient client) {
        mClient = client;
    }

    @Override
    public GetBuilder get() {
        // Each call returns a new builder, so no two requests share a url or parameters.
        return new GetBuilder(mClient);
    }

    @Override
    public PutBuilder put() {
        return new PutBuilder(mClient);
    }
}
