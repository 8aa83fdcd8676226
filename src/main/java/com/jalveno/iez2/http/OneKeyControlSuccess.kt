/*
 * Logs the received list, then calls callback.onSuccess with a fresh empty map, so the list is not
 * passed on.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class OneKeyControlSuccess(private val callback: HttpService.CallBackResult) :
    (List<Map<String, Any>>) -> Unit {
    override fun invoke(data: List<Map<String, Any>>) {
        DebugLog.d("一键控制走了请求回调: $data")
        callback.onSuccess(HashMap())
    }
}
