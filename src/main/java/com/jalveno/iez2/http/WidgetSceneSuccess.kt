/*
 * Logs the widget scene map through DebugLog, then passes it unchanged to callback.onSuccess.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class WidgetSceneSuccess(
  private val callback: HttpService.CallBackResult
) : (Map<String, Any>) -> Unit {
  override fun invoke(data: Map<String, Any>) {
    DebugLog.d("组件场景走了请求回调: $data")
    callback.onSuccess(data)
  }
}
