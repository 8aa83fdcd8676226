/*
 * Passes the xkq online failure code and message unchanged to callback.onFailed.
 */
package com.jalveno.iez2.http

class XkqOnlineFailure(
  private val callback: HttpService.CallBackResult
) : (String, String) -> Unit {
  override fun invoke(code: String, msg: String) {
    callback.onFailed(code, msg)
  }
}
