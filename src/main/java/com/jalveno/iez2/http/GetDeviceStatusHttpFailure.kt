/*
 * A function object that passes a failed device-status request's code and message unchanged to the
 * callback's onFailed.
 */
package com.jalveno.iez2.http

/**
 * 开关机请求失败回调
 */
internal class GetDeviceStatusHttpFailure(private val callback: HttpService.CallBackResult) : (String, String) -> Unit {
    override operator fun invoke(code: String, msg: String) {
        callback.onFailed(code, msg)
    }
}
