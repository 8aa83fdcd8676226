/*
 * Logs the whole list of result maps, then reports success with a fresh empty map instead of the
 * list.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class NonOneKeyControlSuccess(private val callback: HttpService.CallBackResult) :
    (List<Map<String, Any>>) -> Unit {
    override fun invoke(data: List<Map<String, Any>>) {
        DebugLog.d("非一键控制走了请求回调: $data")
        callback.onSuccess(HashMap())
    }
}
