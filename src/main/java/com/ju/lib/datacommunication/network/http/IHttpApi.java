/*
 * The entry point for requests. In HttpApiImpl, get() and put() each return a new builder whose
 * execute() blocks until the reply.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PutBuilder;

/**
 * The process-wide HTTP API from HttpManager.getHttpApi(): one builder per request method.
 */
public interface IHttpApi {

    GetBuilder get();

    PutBuilder put();
}
