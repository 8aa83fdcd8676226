/*
 * A single-method probe, held by HttpStackConfig through setNetworkConnectDetector.
 */
package com.ju.lib.datacommunication.network.http;

/**
 * Tells whether the device has a local network at all, so that a failed request can be told apart
 * from a device that is offline.
 */
public interface INetworkConnectDetector {

    boolean isLocalNetworkConnected();
}
