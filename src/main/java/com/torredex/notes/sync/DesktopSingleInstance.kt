package com.torredex.notes.sync

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Desktop-only single-instance bridge.
 *
 * The primary process listens on loopback for `ralsara://...` links. A
 * launched duplicate sends its deep link to the primary and [acquire] returns false.
 */
object DesktopSingleInstance {
    fun acquire(
        args: Array<String>,
        onDeepLink: (String) -> Unit,
    ): Boolean {
        val server = try {
            // Only the first process can bind, so any bind failure is treated as a running
            // primary.
            ServerSocket(53217, 50, InetAddress.getLoopbackAddress())
        } catch (_: Exception) {
            forwardToPrimary(args.firstOrNull { isDeepLink(it) })
            return false
        }

        // The thread is a daemon, so the listener never keeps the JVM alive.
        thread(name = "ln-single-instance", isDaemon = true) {
            while (!server.isClosed) {
                try {
                    server.accept().use { socket ->
                        val message = socket.getInputStream().bufferedReader().readLine()
                        // Each connection carries one line, and empty or blank messages are
                        // ignored.
                        if (!message.isNullOrBlank()) onDeepLink(message.trim())
                    }
                } catch (_: Throwable) {
                    // Failed connections are ignored; the loop ends once the server socket is closed.
                }
            }
        }
        return true
    }

    fun isDeepLink(arg: String): Boolean = arg.startsWith("ralsara://")

    private fun forwardToPrimary(url: String?) {
        if (url.isNullOrBlank()) return
        try {
            Socket(InetAddress.getLoopbackAddress(), 53217).use { socket ->
                socket.getOutputStream().write("$url\n".toByteArray())
                socket.getOutputStream().flush()
            }
        } catch (_: Throwable) {
            // Forwarding is best effort; failures are ignored.
        }
    }
}
