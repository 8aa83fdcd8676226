/*
 * Forwards the failure code and message, unchanged and in that order, to callback.onFailed.
 */
package com.jalveno.iez2.http

class NonOneKeyControlFailure(private val callback: HttpService.CallBackResult) :
    (String, String) -> Unit {
    override fun invoke(code: String, msg: String) {
        callback.onFailed(code, msg)
    }
}
