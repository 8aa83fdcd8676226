/*
 * Provides a d(String) call whose body is empty, so calls have no effect.
 */
package com.jalveno.iez2.util

object LogUtils {

    fun d(str: String) {
    }
}
