/*
 * Function object that logs the received map, then hands that same map to callback.onSuccess.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class AllSceneSuccess(private val callback: HttpService.CallBackResult) :
    (Map<String, Any>) -> Unit {
    override fun invoke(data: Map<String, Any>) {
        DebugLog.d("所有场景走了请求回调: $data")
        callback.onSuccess(data)
    }
}
