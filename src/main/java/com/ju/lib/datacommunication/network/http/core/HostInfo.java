/*
 * Holds two address lists by reference, exactly as given. Nothing here copies or checks them, so
 * null or empty lists reach the reader unchanged.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.net.InetAddress;
import java.util.List;

/**
 * What an HttpStack.Dns resolved for a host: its own addresses, then proxy addresses to try after
 * them.
 */
public class HostInfo {

    private final List<InetAddress> mInetAddress;
    private final List<InetAddress> mProxyInetAddress;

    public HostInfo(List<InetAddress> inetAddress, List<InetAddress> proxyInetAddress) {
        mInetAddress = inetAddress;
        mProxyInetAddress = proxyInetAddress;
    }

    public List<InetAddress> getInetAddress() {
        return mInetAddress;
    }

    public List<InetAddress> getProxyInetAddress() {
        return mProxyInetAddress;
    }
}
