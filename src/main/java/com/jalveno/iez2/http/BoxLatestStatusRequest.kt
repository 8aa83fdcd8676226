package com.jalveno.iez2.http

/**
 * 获取空气盒子最新状态
 */
suspend fun boxLatestStatusRequest(
    map: HashMap<String, Any>,
) =
    ApiServer.INSTANCE.getBoxLatestStatus(map)
