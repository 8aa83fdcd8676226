/*
 * A function object that passes a failed box-settings request's code and message unchanged to the
 * callback's onFailed.
 */
package com.jalveno.iez2.http

/**
 *空气盒子设置请求失败回调
 */
internal class GetCurrentHomeBoxFailure(private val callback: HttpService.CallBackResult) : (String, String) -> Unit {
    override operator fun invoke(code: String, msg: String) {
        callback.onFailed(code, msg)
    }
}
