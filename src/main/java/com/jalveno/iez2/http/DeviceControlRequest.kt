/*
 * Suspends on ApiServer.INSTANCE.deviceControl with the parameter map and returns its result
 * directly.
 */
package com.jalveno.iez2.http

suspend fun deviceControlRequest(
    param: HashMap<String, Any>,
) = ApiServer.INSTANCE.deviceControl(param)
