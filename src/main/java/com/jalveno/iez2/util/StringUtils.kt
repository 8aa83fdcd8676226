/*
 * Provides null-or-empty checks over one or many strings, and floor conversion of a Double to an
 * Int or its text.
 */
package com.jalveno.iez2.util

object StringUtils {

    fun hasNullOrEmpty(vararg strings: String?): Boolean {
        var has = false
        for (string in strings) {
            if (isNullOrEmpty(string)) {
                has = true
            }
        }
        return has
    }

    fun isNullOrEmpty(str: String?): Boolean {
        return str.isNullOrEmpty()
    }

    fun doubleToString(value: Double): String {
        return toIntFloor(value).toString()
    }

    /**
     * Floors before truncating, so -1.5 gives -2 and 3.9 gives 3.
     */
    fun toIntFloor(value: Double): Int {
        return Math.floor(value).toInt()
    }
}
