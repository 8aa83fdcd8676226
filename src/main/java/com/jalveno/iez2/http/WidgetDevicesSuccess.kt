/*
 * Logs the widget device map through DebugLog, then passes it unchanged to callback.onSuccess.
 */
package com.jalveno.iez2.http

import app.device.DebugLog

class WidgetDevicesSuccess(
  private val callback: HttpService.CallBackResult
) : (Map<String, Any>) -> Unit {
  override fun invoke(data: Map<String, Any>) {
    DebugLog.d("家庭下设备简要信息走了请求回调: $data")
    callback.onSuccess(data)
  }
}
