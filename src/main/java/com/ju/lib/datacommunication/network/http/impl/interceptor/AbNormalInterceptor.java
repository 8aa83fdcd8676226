/*
 * Normalises every outgoing OkHttp request before it goes down the chain. It stamps a start time
 * on the attached HiRequest and strips leading and trailing runs of "%20", commas and whitespace
 * from the full URL. When needDownGrade() is true, it also rewrites an https URL to http on port
 * 80. The cleaned URL is the one tested for downgrade, so cleaning must happen first.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import android.os.SystemClock;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理客户端发送异常的请求
 */
public class AbNormalInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.AbNormalInterceptor";

    Pattern pattern = Pattern.compile("(^(%20|[,\\s])+)|((%20|[,\\s])+$)");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        markStartTime(request);

        HttpUrl url = request.url();
        String originUrl = url.toString();
        String newUrl = pattern.matcher(originUrl).replaceAll("");
        if (!originUrl.equals(newUrl)) {
            HttpLog.w(TAG, "there are blanks at url's beginning or end: " + originUrl);
            // The request is rebuilt only when something was actually stripped, and url is
            // refreshed so the scheme check below sees the cleaned URL.
            request = request.newBuilder().url(newUrl).build();
            url = request.url();
        }

        // 是https请求、并且需要降级的话，要将请求降到http
        if ("https".equals(url.scheme()) && needDownGrade()) {
            HttpUrl downgradedUrl = url.newBuilder().scheme("http").port(80).build();
            Request newRequest = request.newBuilder().url(downgradedUrl).build();
            HttpLog.d(TAG, "newRequest.url() ", newRequest.url());
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }

    /**
     * Only requests tagged with HttpStackImpl.RequestTag that carry a non-null HiRequest get a
     * start time. elapsedRealtime is monotonic, so durations measured from it are unaffected by
     * wall-clock changes.
     */
    private void markStartTime(Request request) {
        Object tag = request.tag();
        if (tag instanceof HttpStackImpl.RequestTag) {
            HiRequest hiRequest = ((HttpStackImpl.RequestTag) tag).mRequest;
            if (hiRequest != null) {
                hiRequest.setStartTime(SystemClock.elapsedRealtime());
            }
        }
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.HTTPS_DEGRADE;
    }

}
