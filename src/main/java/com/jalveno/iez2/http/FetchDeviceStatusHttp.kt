/*
 * Suspends on the API server's device-status request for a home, passing the query map through
 * unchanged.
 */
package com.jalveno.iez2.http

/**
 * 此请求用于开关机和联网状态后去
 */
suspend fun fetchDeviceStatusHttp(homeId: String, map: Map<String, Any>): ResultData<Map<String, Any>> {
    return ApiServer.INSTANCE.getDeviceStatus(homeId, map)
}
