/*
 * Logs the xkq online list through DebugLog, then forwards the same list to the wrapped back
 * function.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class XkqOnlineSuccess(
  private val back: (List<Map<String, Any>>) -> Unit
) : (List<Map<String, Any>>) -> Unit {
  override fun invoke(xkqResult: List<Map<String, Any>>) {
    DebugLog.d("线控器在线情况走了请求回调: $xkqResult")
    back(xkqResult)
  }
}
