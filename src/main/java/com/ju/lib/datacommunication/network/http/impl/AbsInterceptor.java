/*
 * Shared base for the library's OkHttp interceptors. It adds an ordering priority, a downgrade
 * switch that is off unless overridden, and a test for hosts written as IP literals.
 */
package com.ju.lib.datacommunication.network.http.impl;

import java.util.regex.Pattern;

import okhttp3.Interceptor;

/**
 * Base of the library's interceptors: each one tells its place in the chain through priority().
 */
public abstract class AbsInterceptor implements Interceptor {

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    protected abstract InterceptorPriority priority();

    /**
     * Whether https must be downgraded to http. No downgrade by default; an interceptor that needs
     * one overrides this.
     */
    protected boolean needDownGrade() {
        return false;
    }

    /**
     * True when the host is an IP literal (IPv4, or IPv6, whose literal holds ':'), which needs no
     * lookup.
     */
    protected boolean checkIP(String host) {
        // A null host gives false. "example.com" fails both tests. "::1" passes through the colon
        // branch.
        return host != null && (IPV4.matcher(host).matches() || host.contains(":"));
    }
}
