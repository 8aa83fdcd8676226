package app.device

object NullGuard {
    /**
     * The body is empty, so calling this never checks, logs or throws.
     */
    fun check(msg: String) {

    }
}
