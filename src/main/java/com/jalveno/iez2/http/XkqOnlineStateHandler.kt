/*
 * Stores the xkq result on xList with HttpService.setXkqOnlineState, then calls
 * getDeviceStatusAndOneKeyClose with both lists. The constructor takes xList first, the reverse of
 * DeviceOnlineListHandler's order.
 */
package com.jalveno.iez2.http

import com.jalveno.iez2.widget.device_control.DeviceModel as DeviceInfo
import app.device.DebugLog

/**
 * 线控器在线状态
 */
class XkqOnlineStateHandler(
  private val xList: ArrayList<DeviceInfo>,
  private val dList: ArrayList<DeviceInfo>
) : (List<Map<String, Any>>) -> Unit {
  override fun invoke(xkqResult: List<Map<String, Any>>) {
    DebugLog.d("线控器在线列表$xkqResult")
    HttpService.setXkqOnlineState(xList, xkqResult)
    HttpService.getDeviceStatusAndOneKeyClose(dList, xList)
  }
}
