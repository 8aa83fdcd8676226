/*
 * Suspends on the API server's home-list request for a user; a null userId throws before the call.
 */
package com.jalveno.iez2.http

/**
 * 查询家庭列表接口
 */
suspend fun fetchHomeList(userId: String?): ResultData<Map<String, Any>> {
    return ApiServer.INSTANCE.getHomeList(userId!!)
}
