/*
 * Describes the cloud service for Retrofit. Each suspend method maps to one POST endpoint and
 * returns ResultData with a map payload, or ResultListData with a list of maps, for BaseHttp's
 * loaders to unwrap. Every read of INSTANCE builds a new client from the saved domain and uses
 * BaseHttp.client, so each call carries the saved token header.
 */
package com.jalveno.iez2.http

import app.device.PreferenceStore
import com.jalveno.iez2.widget.WidgetConstant
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 云端接口：每个接口都是 POST 到 <appDomain><接口名>，参数 map 作为 JSON 请求体，单独的 homeId/userId 作为查询参数
 */
@JvmSuppressWildcards
interface ApiServer {
    @POST("login")
    suspend fun login(@Body map: Map<String, Any?>): ResultData<Map<String, Any>>

    @POST("getHomeList")
    suspend fun getHomeList(@Query("userId") userId: String): ResultData<Map<String, Any>>

    @POST("getSceneList")
    suspend fun getSceneList(@Query("homeId") homeId: String, @Body map: Map<String, Any?>): ResultData<Map<String, Any>>

    @POST("getAllSceneList")
    suspend fun getAllSceneList(@Query("homeId") homeId: String?): ResultData<Map<String, Any>>

    /**
     * This and the other ResultListData endpoints return a list payload, which matches the block
     * type that loadHttpList expects.
     */
    @POST("deviceControl")
    suspend fun deviceControl(@Body map: Map<String, Any?>): ResultListData<Map<String, Any>>

    @POST("qgDeviceControl")
    suspend fun qgDeviceControl(@Body map: Map<String, Any?>): ResultListData<Map<String, Any>>

    @POST("getDefaultBox")
    suspend fun getDefaultBox(@Query("homeId") homeId: String): ResultData<Map<String, Any>>

    @POST("getBoxLatestStatus")
    suspend fun getBoxLatestStatus(@Body map: Map<String, Any?>): ResultData<Map<String, Any>>

    @POST("isBoxOnLine")
    suspend fun isBoxOnLine(@Body map: Map<String, Any?>): ResultListData<Map<String, Any>>

    @POST("getBoxDetail")
    suspend fun getBoxDetail(@Query("homeId") homeId: String, @Body map: Map<String, Any?>): ResultData<Map<String, Any>>

    @POST("getHomeDeviceList")
    suspend fun getHomeDeviceList(@Query("homeId") homeId: String): ResultData<Map<String, Any>>

    @POST("getDevicesOnLine")
    suspend fun getDevicesOnLine(@Body map: Map<String, Any?>): ResultListData<Map<String, Any>>

    @POST("getXkqsOnLine")
    suspend fun getXkqsOnLine(@Body map: Map<String, Any?>): ResultListData<Map<String, Any>>

    @POST("getDeviceStatus")
    suspend fun getDeviceStatus(@Query("homeId") homeId: String, @Body map: Map<String, Any?>): ResultData<Map<String, Any>>

    @POST("oneKeyClose")
    suspend fun oneKeyClose(@Body map: Map<String, Any?>): ResultListData<Map<String, Any>>

    /**
     * Retrofit requires the base URL to end in a slash. The !! throws NullPointerException when no
     * APP_DOMAIN is saved.
     */
    companion object {
        /**
         * 每次取用时按当前保存的 appDomain 创建，切换环境后立即生效
         */
        val INSTANCE: ApiServer
            get() = Retrofit.Builder()
                .baseUrl(PreferenceStore.getString(WidgetConstant.APP_DOMAIN)!!)
                .client(BaseHttp.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiServer::class.java)
    }
}
