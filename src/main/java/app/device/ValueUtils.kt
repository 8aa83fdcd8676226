/*
 * Holds empty-string checks and flooring helpers; isBlank treats only null or "" as blank, so "  "
 * is not blank.
 */
package app.device

object ValueUtils {
    fun isBlank(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    fun floor(value: Double): Int {
        // floor(-1.5) gives -2; toInt turns NaN into 0 and clamps values beyond the Int range.
        return kotlin.math.floor(value).toInt()
    }

    fun floorToString(value: Double): String {
        return floor(value).toString()
    }

    fun anyBlank(vararg values: String?): Boolean {
        return values.any { isBlank(it) }
    }
}
