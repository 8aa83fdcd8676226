package com.jalveno.iez2.http

/**
 * 查询全屋场景
 */
suspend fun allSceneRequest(
    homeId: String?
) =
    ApiServer.INSTANCE.getAllSceneList(homeId)
