package com.jalveno.iez2.http

import app.device.NullGuard

/**
 * Logs the result, then forwards the scene map unchanged to onSuccess.
 */
class WidgetSceneSuccess(
  private val callback: HttpService.CallBackResult
) : (Map<String, Any>) -> Unit {
  override fun invoke(data: Map<String, Any>) {
    NullGuard.check("组件场景走了请求回调: $data")
    callback.onSuccess(data)
  }
}
