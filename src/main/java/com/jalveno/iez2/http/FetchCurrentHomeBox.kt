/*
 * Suspends on the API server's default-box request for a home and returns its result.
 */
package com.jalveno.iez2.http

/**
 * 空气盒子设置查询
 */
suspend fun fetchCurrentHomeBox(homeId: String?): ResultData<Map<String, Any>> {
    // A null homeId throws here before any request is sent.
    return ApiServer.INSTANCE.getDefaultBox(homeId!!)
}
