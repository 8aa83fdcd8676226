/*
 * Shared plumbing for ApiServer calls. It has one OkHttpClient that stamps the saved token on each
 * request, and CoroutineScope extensions that run a suspend call off the main thread and then
 * route its envelope to success or fail. loadHttpList converts a list envelope into ResultData, so
 * both paths share one code check and one error mapping.
 */
package com.jalveno.iez2.http

import app.device.PreferenceStore
import com.jalveno.iez2.widget.WidgetConstant
import com.jalveno.iez2.widget.enum_.RequestEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.HttpException

object BaseHttp {
    /**
     * Compared as text, so only the exact string "200" counts as success.
     */
    private const val SUCCESS_CODE = "200"

    /**
     * 每个请求带上保存的 TOKEN
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("token", PreferenceStore.getString(WidgetConstant.TOKEN) ?: "")
                    .build()
            )
        }
        .build()

    /**
     * 在 IO 线程执行请求，在主线程回调：code 为 200 时把 data 交给 success，否则 fail(code, message)；
     * HTTP 错误以状态码作为 code（如 "401"）
     */
    fun <T> CoroutineScope.loadHttp(
        requestEnum: RequestEnum? = null,
        block: suspend () -> ResultData<T>,
        success: (T) -> Unit,
        fail: (String, String) -> Unit
    ) = launch(Dispatchers.Main) {
        try {
            // Only the call itself runs on IO. success and fail run on Main, because the coroutine
            // was launched with Dispatchers.Main.
            val result = withContext(Dispatchers.IO) { block() }
            if (result.code == SUCCESS_CODE) success(result.data) else fail(result.code, result.message ?: "")
        } catch (e: HttpException) {
            // This is Retrofit's HttpException, thrown for non-2xx replies. message() is the HTTP
            // reason phrase.
            fail(e.code().toString(), e.message())
        } catch (e: Exception) {
            // Any other exception, such as a network error or a JSON conversion error, becomes
            // code "-1", with the exception's toString as the message.
            fail("-1", e.toString())
        }
    }

    /**
     * The list result is rewrapped as ResultData<List<T>>, so the success test and error codes
     * match loadHttp exactly.
     */
    fun <T> CoroutineScope.loadHttpList(
        requestEnum: RequestEnum? = null,
        block: suspend () -> ResultListData<T>,
        success: (List<T>) -> Unit,
        fail: (String, String) -> Unit
    ) = loadHttp(requestEnum, { block().let { ResultData(it.code, it.message, it.data) } }, success, fail)
}
