/*
 * Forwards the map to ApiServer.INSTANCE.getXkqsOnLine and returns its list result unchanged.
 */
package com.jalveno.iez2.http

suspend fun getXkqsOnLineRequest(map: HashMap<String, Any?>): ResultListData<Map<String, Any>> {
  return ApiServer.INSTANCE.getXkqsOnLine(map)
}
