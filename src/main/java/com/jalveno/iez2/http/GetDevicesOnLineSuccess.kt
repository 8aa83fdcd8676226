/*
 * A function object that logs the controller-online list and then forwards the same list to the
 * wrapped lambda.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

internal class GetDevicesOnLineSuccess(private val back: (List<Map<String, Any>>) -> Unit) : (List<Map<String, Any>>) -> Unit {
    override operator fun invoke(data: List<Map<String, Any>>) {
        DebugLog.d("集控设备在线情况走了请求回调: $data")
        back(data)
    }
}
