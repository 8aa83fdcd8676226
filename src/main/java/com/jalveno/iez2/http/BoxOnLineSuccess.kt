package com.jalveno.iez2.http

import app.device.DebugLog

class BoxOnLineSuccess(private val callback: HttpService.CallBackResult) :
    (List<Map<String, Any>>) -> Unit {
    /**
     * Reports only the first entry; an empty list goes to onFailed.
     */
    override fun invoke(data: List<Map<String, Any>>) {
        if (data.isEmpty()) {
            callback.onFailed("-1", "空气盒子在线状态为空")
            return
        }
        DebugLog.d("空气盒子在线状态走了请求回调: ${data[0]}")
        callback.onSuccess(data[0])
    }
}
