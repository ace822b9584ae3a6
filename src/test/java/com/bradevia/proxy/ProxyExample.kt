/*
 * Runs the bridge end to end for manual use and shares await with IndexKtTest. The config comes
 * from the JVM system property config; with the default port 0, a ServerSocket takes any free
 * port.
 */
package com.bradevia.proxy

import android.os.Looper
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.bradeviaAppProxy.IndexKt

/** The start: does the uni-app host's part, with Robolectric as the phone. */
@RunWith(RobolectricTestRunner::class)
class ProxyExample {
    @Test
    fun run() {
        val config = System.getProperty("config", """{"port":0}""")
        await("start") { IndexKt.startProxyByJs(config, it) }
        println("status: " + IndexKt.proxyStatusByJs())
        await("setEnabled(false)") { IndexKt.setProxyEnabledByJs(false, it) }
        await("refresh", IndexKt::refreshProxyByJs)
    }
}

/** Calls with a JS callback that prints its message, idling the main looper until it comes. */
fun await(name: String, call: (UTSCallback) -> Unit): String? {
    var message: String? = null
    call(UTSCallback { args ->
        println("$name: ${args[0]}")
        message = args[0] as String
    })
    var waits = 0
    // Gives up after 500 rounds of about 10 ms, roughly five seconds, and then returns null
    // instead of hanging.
    while (message == null && waits++ < 500) {
        // Runs callbacks posted to the main thread, while the sleep lets work on other threads
        // progress between rounds.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return message
}
