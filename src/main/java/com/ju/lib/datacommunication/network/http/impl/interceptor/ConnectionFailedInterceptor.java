/*
 * Resolves the request host through the injected HttpStack.Dns before the request proceeds, and
 * adds the first resolved address as an X-REAL-HOST header. It reports connect timeouts back to
 * that Dns through failed(). Hosts for which checkIP is true skip resolution and the header
 * entirely.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理connected失败的情况
 */
public class ConnectionFailedInterceptor extends AbsInterceptor {

    private final HttpStack.Dns mDns;

    public ConnectionFailedInterceptor(HttpStack.Dns dns) {
        mDns = dns;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        if (checkIP(host)) {
            return chain.proceed(request);
        }

        // A null HostInfo or an empty address list ends the call with UnknownHostException, so
        // nothing is sent.
        HostInfo hostInfo = mDns.parse(host);
        if (null == hostInfo || null == hostInfo.getInetAddress() || hostInfo.getInetAddress().isEmpty()) {
            throw new UnknownHostException(host);
        }

        // Only the first resolved address is used. Any further addresses are ignored here.
        String realHost = hostInfo.getInetAddress().get(0).getHostAddress();

        try {
            request = request.newBuilder().header("X-REAL-HOST", realHost).build();
            return chain.proceed(request);
        } catch (SocketTimeoutException ex) {
            // 给客户端dns发送失败消息
            String exMessage = ex.getMessage();
            // Only timeouts whose message contains "failed to connect to" are reported, and the
            // host name passed is the URL host, not the resolved address. Other timeouts are
            // rethrown without notifying the Dns.
            if (exMessage != null && exMessage.contains("failed to connect to")) {
                if (mDns != null) {
                    mDns.failed(request.url().host(), null);
                }
            }
            throw ex;
        }

    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.NORMAL;
    }

}
