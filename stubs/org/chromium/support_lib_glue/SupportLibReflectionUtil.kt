package org.chromium.support_lib_glue

import java.lang.reflect.InvocationHandler
import java.util.concurrent.Executor
import org.chromium.support_lib_boundary.util.Features

/**
 * Stand-in for the phone's WebView: the glue class that androidx.webkit loads from the WebView APK.
 * It supports the proxy override and keeps the rules it was last given.
 */
@Suppress("UNCHECKED_CAST")
object SupportLibReflectionUtil {
    @Volatile var proxyRules: Array<Array<String>>? = null
    @Volatile var bypassRules: Array<String>? = null

    /**
     * Only records the rules and runs the listener, while a real WebView routes its traffic
     * through them.
     */
    private val proxyController = InvocationHandler { _, method, args ->
        if (method.name == "setProxyOverride") {
            proxyRules = args[0] as Array<Array<String>>
            bypassRules = args[1] as Array<String>
            (args[3] as Executor).execute(args[2] as Runnable)
        }
        null
    }

    @JvmStatic
    fun createWebViewProviderFactory() = InvocationHandler { _, method, _ ->
        when (method.name) {
            "getSupportedFeatures" -> arrayOf(Features.PROXY_OVERRIDE)
            "getProxyController" -> proxyController
            else -> null
        }
    }
}
