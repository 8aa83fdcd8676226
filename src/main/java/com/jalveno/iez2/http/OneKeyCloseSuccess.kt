package com.jalveno.iez2.http

import app.device.DebugLog

class OneKeyCloseSuccess(
  private val callback: HttpService.CallBackResult
) : (List<Map<String, Any>>) -> Unit {
  override fun invoke(data: List<Map<String, Any>>) {
    DebugLog.d("一键关机走了请求回调: $data")
    // An empty list passes an empty map. Any later entries are dropped.
    callback.onSuccess(data.firstOrNull() ?: HashMap())
  }
}
