package io.dcloud.uts

/** Stand-in for the uni-app runtime's JS callback, which the host hands to IndexKt. */
fun interface UTSCallback {
    fun invoke(vararg args: Any?)
}
