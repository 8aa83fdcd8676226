/*
 * A function object that logs the home-list data and then hands the same map to the callback's
 * onSuccess.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

/**
 * 家庭列表请求成功回调
 */
internal class GetHomeListSuccess(private val callback: HttpService.CallBackResult) : (Map<String, Any>) -> Unit {
    override operator fun invoke(data: Map<String, Any>) {
        DebugLog.d("走了请求回调: $data")
        callback.onSuccess(data)
    }
}
