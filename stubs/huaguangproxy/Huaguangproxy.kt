package huaguangproxy

import java.net.InetAddress
import java.net.ServerSocket
import org.json.JSONObject

/** Stand-in for the native proxy core, a Go library: it listens on 127.0.0.1 and answers its state as JSON. */
object Huaguangproxy {
    private var server: ServerSocket? = null
    private var enabled = false

    @Synchronized
    fun start(config: String): String {
        stop()
        return try {
            server = ServerSocket(JSONObject(config).optInt("port"), 50, InetAddress.getLoopbackAddress())
            enabled = true
            status()
        } catch (e: Exception) {
            """{"ok":false,"error":${JSONObject.quote(e.message)}}"""
        }
    }

    @Synchronized
    fun status() = """{"ok":true,"running":${server != null},"enabled":$enabled,"port":${server?.localPort ?: 0}}"""

    @Synchronized
    fun setEnabled(value: Boolean): String {
        enabled = value
        return status()
    }

    fun refresh() = status()

    @Synchronized
    fun stop() {
        server?.close()
        server = null
    }
}
