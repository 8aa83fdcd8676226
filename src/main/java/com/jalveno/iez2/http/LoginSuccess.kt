package com.jalveno.iez2.http

/**
 * Forwards the data with no debug log, unlike the other success handlers.
 */
class LoginSuccess(
  private val callback: HttpService.CallBackResult
) : (Map<String, Any>) -> Unit {
  override fun invoke(data: Map<String, Any>) {
    callback.onSuccess(data)
  }
}
