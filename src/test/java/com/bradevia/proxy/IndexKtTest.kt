/*
 * Drives IndexKt's JS entry points as the uni-app host would, reading answers as return values or
 * through await's callback. It checks the JSON against Huaguangproxy and against the rules that
 * SupportLibReflectionUtil recorded. The test names follow the bridge's life: unused, refused
 * start, started, then calls on the running core.
 */
package com.bradevia.proxy

import huaguangproxy.Huaguangproxy
import org.chromium.support_lib_glue.SupportLibReflectionUtil
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.bradeviaAppProxy.IndexKt

/** The bridge's state lasts across these tests, so they run in name order. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class IndexKtTest {
    /**
     * Compared as whole strings, so the bridge must give exactly this text, key order and spacing
     * included.
     */
    private val unavailable = """{"ok":false,"error":"NATIVE_UNAVAILABLE"}"""

    @Test
    fun beforeStartEachCallAnswersUnavailable() {
        assertEquals(unavailable, IndexKt.proxyStatusByJs())
        assertEquals(unavailable, await("enable") { IndexKt.setProxyEnabledByJs(true, it) })
        assertEquals(unavailable, await("refresh", IndexKt::refreshProxyByJs))
    }

    @Test
    fun refusedConfigReachesTheCallbackUnchanged() {
        val refused = await("start") { IndexKt.startProxyByJs("not json", it) }
        // Repeating the bad start gives the core's own error text, which the bridge must pass on
        // unwrapped.
        assertEquals(Huaguangproxy.start("not json"), refused)
    }

    @Test
    fun startPointsTheWebViewAtTheCore() {
        val port = JSONObject(await("start") { IndexKt.startProxyByJs("{}", it) }).getInt("port")
        // Each rule is a scheme filter and proxy URL pair, so [0][1] is the first rule's URL.
        assertEquals("http://127.0.0.1:$port", SupportLibReflectionUtil.proxyRules!![0][1])
        assertArrayEquals(arrayOf("127.0.0.1", "localhost"), SupportLibReflectionUtil.bypassRules)
        assertEquals(port, JSONObject(IndexKt.proxyStatusByJs()).getInt("port"))
    }

    @Test
    fun switchOffAndRefreshReachTheRunningCore() {
        assertFalse(JSONObject(await("disable") { IndexKt.setProxyEnabledByJs(false, it) }).getBoolean("enabled"))
        assertEquals(IndexKt.proxyStatusByJs(), await("refresh", IndexKt::refreshProxyByJs))
    }
}
