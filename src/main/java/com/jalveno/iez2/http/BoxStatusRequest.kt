package com.jalveno.iez2.http

/**
 * 控制盒子设置
 */
suspend fun boxStatusRequest(
    homeId: String,
    map: HashMap<String, Any>
) =
    ApiServer.INSTANCE.getBoxDetail(homeId, map)
