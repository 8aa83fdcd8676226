/*
 * A function object that logs the box-settings data and then hands the same map to the callback's
 * onSuccess.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

/**
 *空气盒子设置请求成功回调
 */
internal class GetCurrentHomeBoxSuccess(private val callback: HttpService.CallBackResult) : (Map<String, Any>) -> Unit {
    override operator fun invoke(data: Map<String, Any>) {
        DebugLog.d("空气盒子设置走了请求回调: $data")
        callback.onSuccess(data)
    }
}
