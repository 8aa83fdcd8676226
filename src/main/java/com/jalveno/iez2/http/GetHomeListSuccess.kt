package com.jalveno.iez2.http

import app.device.NullGuard

/**
 * 家庭列表请求成功回调
 */
internal class GetHomeListSuccess(private val callback: HttpService.CallBackResult) : (Map<String, Any>) -> Unit {
    override operator fun invoke(it: Map<String, Any>) {
        NullGuard.check("走了请求回调: $it")
        // The response map is handed to the callback as is.
        callback.onSuccess(it)
    }
}
