/*
 * Fills in two request headers, but only when they are absent or empty. Content-Length comes from
 * the body's own contentLength(), and User-Agent comes from Version.userAgent(). Existing values
 * are never overwritten, and a request without a body gets no Content-Length.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.Version;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContentLengthInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.ContentLengthInterceptor";


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // 仅在缺少Content-Length时补充，避免字段重复
        Request request = chain.request();
        String cLenValue = request.header("Content-Length");
        RequestBody body = request.body();
        // Checking the header before adding it keeps addHeader from producing a second
        // Content-Length. For example, a 42-byte body yields "Content-Length: 42".
        if (body != null && TextUtils.isEmpty(cLenValue)) {
            long bodyLen = body.contentLength();
            HttpLog.d(TAG, "body.length = " + bodyLen);
            request = request.newBuilder()
                    .addHeader("Content-Length", String.valueOf(bodyLen))
                    .build();
        }
        String ua = request.header("User-Agent");
        // An empty User-Agent value counts as missing, the same rule used for Content-Length.
        if (TextUtils.isEmpty(ua)) {
            request = request.newBuilder().addHeader("User-Agent", Version.userAgent()).build();
        }
        return chain.proceed(request);
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.SIGNATURE;
    }
}
