/*
 * A process-wide singleton that offers d(msg) as its debug-log call.
 */
package app.device

object DebugLog {
    /**
     * The body is empty, so calling this logs nothing and never throws.
     */
    fun d(msg: String) {

    }
}
