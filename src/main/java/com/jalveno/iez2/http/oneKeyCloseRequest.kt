/*
 * Sends the map to ApiServer.INSTANCE.oneKeyClose and returns its list result unchanged.
 */
package com.jalveno.iez2.http

/**
 * 一键关机请求
 */
suspend fun oneKeyCloseRequest(map: HashMap<String, Any?>): ResultListData<Map<String, Any>> {
  return ApiServer.INSTANCE.oneKeyClose(map)
}
