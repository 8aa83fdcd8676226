/*
 * Fetches a home's device list from ApiServer, and a null homeId throws NullPointerException.
 */
package com.jalveno.iez2.http

suspend fun getWidgetDevicesRequest(homeId: String?): ResultData<Map<String, Any>> {
  return ApiServer.INSTANCE.getHomeDeviceList(homeId!!)
}
