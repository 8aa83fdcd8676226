/*
 * Rewrites the host of requests that are not on the white list and for which needChangedHost is
 * true. The new host comes from createNewHost(host), and the Host header is set to match. All
 * other requests pass through unchanged. The three host checks are inherited, and this class only
 * supplies interceptCustomImp, its tag and its priority.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.impl.AbsHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对不在白名单内且需要替换的主机名进行替换，并同步设置Host头
 */
public class HostReplaceInterceptor extends AbsHostReplaceInterceptor {

    public HostReplaceInterceptor(String organizationDomain) {
        super(organizationDomain);
    }

    private static final String TAG = "HTTP2.HostReplaceInterceptor";

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected Response interceptCustomImp(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            HttpUrl httpUrl = request.url();
            String host = httpUrl.host();
            if (isWhiteListHost(host)) {
                return chain.proceed(request);
            }
            if (!needChangedHost(host)) {
                return chain.proceed(request);
            }
            HttpUrl newHttpUrl = httpUrl.newBuilder().host(createNewHost(host)).build();
            // Host is set explicitly so it agrees with the rewritten URL instead of any value
            // carried over from the original request.
            request = request.newBuilder().url(newHttpUrl).header("Host", newHttpUrl.host()).build();
            HttpLog.i(getTag(), "intercept(), url = ", newHttpUrl);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure during the rewrite is only printed. request then still holds the
            // unmodified original, which proceeds as is.
            e.printStackTrace();
        }
        return chain.proceed(request);
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.THIRD_PARTY_DOMAIN_ADAPT;
    }
}
