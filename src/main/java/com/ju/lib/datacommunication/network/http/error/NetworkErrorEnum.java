/*
 * Names the categories a failed request can fall into: an unknown error, host, connection, timeout
 * and TLS faults, a signature failure, no local network, a parsing failure, and an unwanted
 * response.
 */
package com.ju.lib.datacommunication.network.http.error;

/**
 * Kinds of request failure. RequestFailedBean reports the ordinal, so the order of the constants is
 * part of the report; this order is the one written here, the original is not known.
 */
public enum NetworkErrorEnum {
    UnknownError,
    UnknownHostException,
    ConnectException,
    SocketTimeoutException,
    SSLException,
    SignatureException,
    LocalNetworkDisConnect,
    DeserializeException,
    UnhappyResponse
}
