/*
 * Logs the Boolean result, then reports success with a new empty map; the Boolean itself is not
 * passed on.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class BoxLatestStatusSuccess(private val callback: HttpService.CallBackResult) :
    (Boolean) -> Unit {
    override fun invoke(data: Boolean) {
        DebugLog.d("空气盒子获取最新状态走了请求回调: $data")
        callback.onSuccess(HashMap())
    }
}
