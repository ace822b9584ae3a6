/*
 * Starts a native local proxy through Huaguangproxy and routes the app's WebView traffic through
 * it, reporting each result to a callback as a JSON string on the main thread. Native calls run on
 * one worker thread, while the feature check and the WebView override run on the main looper. The
 * volatile ready flag turns true only after the override is applied; until then status, setEnabled
 * and refresh return the unavailable JSON without calling native code.
 */
package com.bradevia.proxy

import android.os.Handler
import android.os.Looper
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import huaguangproxy.Huaguangproxy
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.json.JSONObject

/** 以 JSON 字符串回调结果的代理中转层 */
object BradeviaProxyBridge {
    /**
     * A single thread runs native calls in the order they were submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val unavailable = """{"ok":false,"error":"NATIVE_UNAVAILABLE"}"""

    @Volatile
    private var ready = false

    @JvmStatic
    fun start(config: String, callback: (String) -> Unit) {
        main.post {
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                callback("""{"ok":false,"error":"UNSUPPORTED_OS"}""")
                return@post
            }
            worker.execute {
                try {
                    val state = Huaguangproxy.start(config)
                    // optBoolean yields false when "ok" is missing, so that state is passed back
                    // unchanged as a failure.
                    val ok = JSONObject(state).optBoolean("ok")
                    if (!ok) {
                        main.post { callback(state) }
                        return@execute
                    }
                    main.post {
                        try {
                            val port = JSONObject(state).getInt("port")
                            val cfg = ProxyConfig.Builder()
                                .addProxyRule("http://127.0.0.1:$port")
                                .addBypassRule("127.0.0.1")
                                .addBypassRule("localhost")
                                .build()
                            ProxyController.getInstance().setProxyOverride(
                                cfg,
                                Executor { main.post(it) },
                                Runnable {
                                    // Set only after WebView confirms the override.
                                    ready = true
                                    callback(Huaguangproxy.status())
                                }
                            )
                        } catch (e: Throwable) {
                            // The native proxy already started, so it is stopped when the port
                            // cannot be read or the override fails.
                            worker.execute { Huaguangproxy.stop() }
                            callback(unavailable)
                        }
                    }
                } catch (e: Throwable) {
                    main.post { callback(unavailable) }
                }
            }
        }
    }

    @JvmStatic
    fun status(): String = if (ready) Huaguangproxy.status() else unavailable

    @JvmStatic
    fun setEnabled(enabled: Boolean, callback: (String) -> Unit) {
        worker.execute {
            val result = try {
                if (!ready) unavailable else Huaguangproxy.setEnabled(enabled)
            } catch (_: Throwable) {
                unavailable
            }
            main.post { callback(result) }
        }
    }

    @JvmStatic
    fun refresh(callback: (String) -> Unit) {
        worker.execute {
            val result = try {
                if (!ready) unavailable else Huaguangproxy.refresh()
            } catch (_: Throwable) {
                unavailable
            }
            main.post { callback(result) }
        }
    }
}
