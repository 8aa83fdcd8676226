/*
 * Ranks interceptors for HttpStackImpl. The order of the constants is the order of the chain, so
 * inserting a constant shifts every one after it.
 */
package com.ju.lib.datacommunication.network.http.impl;

/**
 * HttpStackImpl sorts its interceptors by this order, first runs outermost: the host is rewritten
 * first, then the url is cleaned up, then the normal ones (retry) run, and the headers the
 * signature needs are added last, on the final request.
 */
public enum InterceptorPriority {
    THIRD_PARTY_DOMAIN_ADAPT,
    HTTPS_DEGRADE,
    NORMAL,
    SIGNATURE
}
