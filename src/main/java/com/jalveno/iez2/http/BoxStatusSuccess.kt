/*
 * Logs the response map, then passes that same map instance on to callback.onSuccess.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class BoxStatusSuccess(private val callback: HttpService.CallBackResult) :
    (Map<String, Any>) -> Unit {
    override fun invoke(data: Map<String, Any>) {
        DebugLog.d("控制盒子设置走了请求回调: $data")
        callback.onSuccess(data)
    }
}
