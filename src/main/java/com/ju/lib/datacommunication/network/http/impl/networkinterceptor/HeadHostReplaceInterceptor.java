/*
 * A network interceptor that rebuilds the Host value from the url being sent and, if the request
 * already has a Host header that differs, swaps in the rebuilt value before passing the request
 * on.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the Host header that goes on the wire equal to the host of the url actually requested.
 * HostReplaceInterceptor sets Host itself, and OkHttp carries that header over to the request it
 * makes after a redirect, which may go to another host: there the header is replaced.
 */
public class HeadHostReplaceInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // An IPv6 literal is bracketed, and a port other than the scheme's default is added.
        String host = url.host().contains(":") ? "[" + url.host() + "]" : url.host();
        if (url.port() != HttpUrl.defaultPort(url.scheme())) {
            host = host + ":" + url.port();
        }
        String hostHeader = request.header("Host");
        // A request with no Host header at all is passed on unchanged. Only an existing header
        // that differs is replaced.
        if (hostHeader != null && !hostHeader.equals(host)) {
            request = request.newBuilder().header("Host", host).build();
        }
        return chain.proceed(request);
    }
}
