/*
 * Runs as a network interceptor. For requests tagged with HttpStackImpl.RequestTag it appends one
 * Trace per network attempt to the tag's linked list, so a single tag gathers every hop of a call.
 * Requests with any other tag, or none, pass through untouched.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records each network hop of a request (url and address connected to) in the trace of its
 * RequestTag: the first hop is the trace, each later one (redirect or retry) its next.
 */
public class TraceInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Object tag = request.tag();
        if (tag instanceof HttpStackImpl.RequestTag) {
            Connection connection = chain.connection();
            // When there is no connection the address stays null, and the Trace is built with it
            // as it is.
            InetSocketAddress address = connection == null ? null : connection.route().socketAddress();
            HiResponse.Trace trace = new HiResponse.Trace(request.url().toString(), address);
            HttpStackImpl.RequestTag requestTag = (HttpStackImpl.RequestTag) tag;
            // Locking the tag stops two attempts that share it from both seeing an empty list, or
            // both linking onto the same tail.
            synchronized (requestTag) {
                if (requestTag.mTrace == null) {
                    requestTag.mTrace = trace;
                } else {
                    HiResponse.Trace last = requestTag.mTrace;
                    // This walks to the end of the list. With hops A and B already recorded, a new
                    // hop C becomes B's next, giving A, B, C.
                    while (last.getNext() != null) {
                        last = last.getNext();
                    }
                    last.setNext(trace);
                }
            }
        }
        return chain.proceed(request);
    }
}
