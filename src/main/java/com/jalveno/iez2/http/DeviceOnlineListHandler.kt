/*
 * Takes the online-state result for the dList devices and records it with
 * HttpService.setDeviceOnlineState.
 */
package com.jalveno.iez2.http

import com.jalveno.iez2.widget.enum_.RequestEnum as ApiPath
import com.jalveno.iez2.widget.device_control.DeviceModel as DeviceInfo
import app.device.DebugLog

class DeviceOnlineListHandler(
  private val dList: ArrayList<DeviceInfo>,
  private val xList: ArrayList<DeviceInfo>
) : (List<Map<String, Any>>) -> Unit {
  override fun invoke(deviceResult: List<Map<String, Any>>) {
    DebugLog.d("集控器在线列表$deviceResult")
    HttpService.setDeviceOnlineState(dList, deviceResult)
    // With an empty xList the xkq request is skipped. XkqOnlineStateHandler makes the same final
    // call, so once it runs both branches end in getDeviceStatusAndOneKeyClose(dList, xList).
    if (xList.size > 0) {
      HttpService.getXkqsOnLine(
        xList,
        HttpService.CallBackResult(ApiPath.getXkqsOnLine),
        XkqOnlineStateHandler(xList, dList)
      )
    } else {
      HttpService.getDeviceStatusAndOneKeyClose(dList, xList)
    }
  }
}
