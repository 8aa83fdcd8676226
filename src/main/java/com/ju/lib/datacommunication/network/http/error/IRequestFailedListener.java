/*
 * One-method callback through which a caller is told the details of each failed request.
 */
package com.ju.lib.datacommunication.network.http.error;

/**
 * Receives each failed request, as RequestFailedManager classifies it.
 */
public interface IRequestFailedListener {

    void onException(RequestFailedBean requestFailedBean);
}
