/*
 * Collects query parameters, then in buildRequest appends them to mUrl with OkHttp's
 * HttpUrl.Builder and wraps the result in a GET HiRequest with no body. RequestBuilder.execute
 * builds and sends it in one call.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * A GET whose query parameters are added to the url, url-encoded, in the order given. An url that
 * does not parse is sent as it is, and the stack rejects it.
 */
public class GetBuilder extends RequestBuilder<GetBuilder> {

    private final List<Map.Entry<String, String>> mQueryParams = new ArrayList<>();

    public GetBuilder(HiHttpClient client) {
        super(client);
    }

    public GetBuilder addQueryParams(String name, String value) {
        // Duplicates are kept: adding "k" twice sends k=a&k=b.
        mQueryParams.add(new AbstractMap.SimpleEntry<>(name, value));
        return this;
    }

    @Override
    protected HiRequest buildRequest() {
        String url = mUrl;
        // A null mUrl skips parsing and stays null in the request.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // With no parameters the url string passes through untouched, not normalized by HttpUrl.
        if (httpUrl != null && !mQueryParams.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : mQueryParams) {
                // Both name and value are encoded, so "a b" goes out as a%20b. A null value adds
                // the bare name with no '='.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            url = urlBuilder.build().toString();
        }
        return new HiRequest(HiRequest.Method.GET, url, null);
    }
}
