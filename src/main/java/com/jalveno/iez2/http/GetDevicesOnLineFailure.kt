package com.jalveno.iez2.http

/**
 * 集控在线请求失败的回调
 */
internal class GetDevicesOnLineFailure(private val callback: HttpService.CallBackResult) : (String, String) -> Unit {
    override operator fun invoke(code: String, msg: String) {
        // The code and message are forwarded unchanged.
        callback.onFailed(code, msg)
    }
}
