/*
 * A function object that logs the status data and then forwards the same map to the wrapped
 * lambda.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

/**
 *开关机状态走了请求回调
 */
internal class GetDeviceStatusHttpSuccess(private val back: (Map<String, Any>) -> Unit) : (Map<String, Any>) -> Unit {
    override operator fun invoke(data: Map<String, Any>) {
        DebugLog.d("开关机状态走了请求回调: $data")
        back(data)
    }
}
