/*
 * Invoked with a code and message; relays both to callback.onFailed without checking or altering
 * them.
 */
package com.jalveno.iez2.http

class OneKeyControlFailure(private val callback: HttpService.CallBackResult) :
    (String, String) -> Unit {
    override fun invoke(code: String, msg: String) {
        callback.onFailed(code, msg)
    }
}
