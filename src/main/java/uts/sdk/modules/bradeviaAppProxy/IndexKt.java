/*
 * Exposes static entry points that forward to BradeviaProxyBridge to start, query, enable or
 * disable, and refresh the proxy, relaying each status message to the caller's UTSCallback.
 */
package uts.sdk.modules.bradeviaAppProxy;

import com.bradevia.proxy.BradeviaProxyBridge;

import io.dcloud.uts.UTSCallback;

import kotlin.Unit;

public final class IndexKt {
    public static void startProxyByJs(String configJson, UTSCallback onStatus) {
        // The lambda returns Unit.INSTANCE because the bridge's callback must yield Kotlin's Unit,
        // as in the other forwarding methods.
        BradeviaProxyBridge.start(configJson, message -> { onStatus.invoke(message); return Unit.INSTANCE; });
    }

    public static String proxyStatusByJs() {
        return BradeviaProxyBridge.status();
    }

    public static void setProxyEnabledByJs(boolean enabled, UTSCallback onStatus) {
        BradeviaProxyBridge.setEnabled(enabled, message -> { onStatus.invoke(message); return Unit.INSTANCE; });
    }

    public static void refreshProxyByJs(UTSCallback onStatus) {
        BradeviaProxyBridge.refresh(message -> { onStatus.invoke(message); return Unit.INSTANCE; });
    }
}
