/*
 * Suspends on the API server's controller-online request with the given query map and returns its
 * list result.
 */
package com.jalveno.iez2.http

/**
 * 查询集控在线接口
 */
suspend fun fetchDevicesOnLine(map: HashMap<String, Any>): ResultListData<Map<String, Any>> {
    return ApiServer.INSTANCE.getDevicesOnLine(map)
}
