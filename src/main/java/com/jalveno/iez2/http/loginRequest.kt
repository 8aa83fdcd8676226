/*
 * Sends the login map to ApiServer.INSTANCE.login and returns its result unchanged.
 */
package com.jalveno.iez2.http

/**
 * 登录接口
 */
suspend fun loginRequest(map: HashMap<String, Any?>): ResultData<Map<String, Any>> {
  return ApiServer.INSTANCE.login(map)
}
