/*
 * A result callback pair whose onFailed takes the same code and message that BaseHttp's fail
 * receives.
 */
package com.jalveno.iez2.http

interface CallBackInterface<T> {
    fun onSuccess(data: T)

    fun onFailed(code: String, message: String)
}
