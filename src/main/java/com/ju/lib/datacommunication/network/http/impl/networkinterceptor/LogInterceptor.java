/*
 * Wraps each network call with one log line before and one after. The call is timed with the
 * elapsed-realtime clock. When detail logging is on, the full url and the request and response
 * headers are printed as well.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import android.os.SystemClock;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each network request and its reply: method, url, status and time taken. The query string
 * and the headers are logged only when HttpLog.isHttpStackLogAble().
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "HTTP2.LogInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The flag is read once per call, so both lines of one request use the same form even if
        // the property changes meanwhile.
        boolean detail = HttpLog.isHttpStackLogAble();
        HttpUrl url = request.url();
        Object shownUrl = detail ? url : url.scheme() + "://" + url.host() + url.encodedPath();
        HttpLog.i(TAG, "--> ", request.method(), " ", shownUrl);
        if (detail) {
            HttpLog.d(TAG, request.headers());
        }

        // elapsedRealtime only moves forward, so a change to the wall clock can't distort the
        // duration.
        long start = SystemClock.elapsedRealtime();
        // If proceed() throws, the lines below never run, so a failed call gets only the "-->"
        // line.
        Response response = chain.proceed(request);
        HttpLog.i(TAG, "<-- ", response.code(), " ", response.message(), " ", shownUrl,
                " (", SystemClock.elapsedRealtime() - start, "ms)");
        if (detail) {
            HttpLog.d(TAG, response.headers());
        }
        return response;
    }
}
