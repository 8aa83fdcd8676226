/*
 * Adjusts redirect responses after the network call. For 300–303 responses, and for 307/308
 * responses to GET or HEAD, it parses the Location header and rebuilds it with a replaced host, an
 * https-to-http downgrade, or both, as decided by the base-class checks needChangedHost and
 * needDownGrade. interceptCustomImp proceeds with the request, passes the response to
 * handleRedirectHost, and returns the possibly rebuilt response; every other response passes
 * through untouched.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.impl.AbsHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites the Location header of redirect responses: replaces the host where needed
 * and downgrades https to http (port 80) when a downgrade is required.
 */
public class RedirectHostReplaceInterceptor extends  AbsHostReplaceInterceptor {
    private static final String TAG = "HTTP2.302Interceptor";
    private final String GetMethod = "GET";
    private final String HeadMethod = "HEAD";

    public RedirectHostReplaceInterceptor(String licenseDomain) {
        super(licenseDomain);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected Response interceptCustomImp(Interceptor.Chain chain) throws IOException {
        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i(getTag(), "interceptCustomImp(), request = ", chain.request());
        }

        Request originalRequest = chain.request();
        // The request is sent unchanged; only the Location header of the response is ever edited
        // here.
        Response originalResponse = chain.proceed(originalRequest);

        Response response = handleRedirectHost(originalResponse);

        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i(getTag(), "interceptCustomImp(), originalResponse = ", originalResponse.toString(), " ,-------- header = ", originalResponse.headers().toString());
            HttpLog.i(getTag(), "interceptCustomImp(), response = ", response.toString(), " ,-------- header = ", response.headers().toString());
        }

        return response;
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.NORMAL;
    }

    /**
     * Returns the same response object unless a rewrite is both needed and succeeds: null input, a
     * non-redirect status, a missing Location, no needed change, or any parse error all return the
     * original.
     */
    private Response handleRedirectHost(Response originalResponse) {
        if (originalResponse == null) {
            return originalResponse;
        }

        if (!needRedirect(originalResponse.code(), originalResponse.request().method())) {
            return originalResponse;
        }

        final String location = originalResponse.header("Location");
        if (TextUtils.isEmpty(location)) {
            return originalResponse;
        }

        try {
            URL originalValue = new URL(location);

            // A downgrade applies only to https locations; an http location can still have its
            // host rewritten.
            final boolean shouldDowngrade = "https".equals(originalValue.getProtocol()) && needDownGrade();

            String host = originalValue.getHost();
            boolean hostNeedReplace = needChangedHost(host);
            if (!shouldDowngrade && !hostNeedReplace) {
                return originalResponse;
            }

            // getFile keeps the path and query but drops the fragment, so the fragment is
            // reattached by hand.
            String ref = TextUtils.isEmpty(originalValue.getRef()) ? "" : ("#" + originalValue.getRef());
            URL newValue = new URL(
                    shouldDowngrade ? "http" : originalValue.getProtocol(),
                    hostNeedReplace ? createNewHost(host) : host,
                    shouldDowngrade ? 80 : originalValue.getPort(),
                    originalValue.getFile() + ref,
                    null);

            String newValueStr = newValue.toString();
            HttpLog.i(getTag(), "handleRedirectHost(), location = ", location, " , newLocation = ", newValueStr);

            // header() replaces any existing Location values rather than adding a second one.
            originalResponse = originalResponse.newBuilder()
                    .header("Location", newValueStr)
                    .build();
        } catch (Exception e) {
            // A Location that cannot be parsed as a URL leaves the response unchanged, because the
            // reassignment is never reached.
            e.printStackTrace();
        }
        return originalResponse;
    }

    /**
     * Whether the response is a redirect that should be handled.
     */
    private boolean needRedirect(int statusCode, String originalMethod) {
        // Any other status, including 307/308 with a method such as POST, reaches the false
        // return, so those redirects keep their original Location.
        switch (statusCode) {
            case HttpURLConnection.HTTP_MULT_CHOICE:// 300
            case HttpURLConnection.HTTP_MOVED_PERM:// 301
            case HttpURLConnection.HTTP_MOVED_TEMP:// 302
            case HttpURLConnection.HTTP_SEE_OTHER:// 303
                return true;
            case 307:
            case 308:
                // 307 and 308 are only handled for GET and HEAD requests.
                if (GetMethod.equals(originalMethod) || HeadMethod.equals(originalMethod)) {
                    return true;
                }
        }

        return false;
    }
}
