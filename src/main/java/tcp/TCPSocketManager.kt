package tcp

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import tcp.messageDecider.ExternMessageHandleDecider
import tcp.protocols.TCPMessageHandlerBuilder

/**
 * Takes the app's connections on port; each gets version in the handshake. With loopbackOnly the port
 * is open to this machine alone.
 */
class TCPSocketManager(
        private val port: Int,
        private val version: ByteArray,
        private val decider: ExternMessageHandleDecider,
        private val loopbackOnly: Boolean
) {
    // The connections past the handshake
    val connections = CopyOnWriteArrayList<TCPConnection>()
    private var serverSocket: ServerSocket? = null

    fun start() {
        val socket = ServerSocket(port, 50, if (loopbackOnly) InetAddress.getLoopbackAddress() else null)
        serverSocket = socket
        thread(isDaemon = true) {
            while (true) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { TCPConnection(client, this).run(version, decider) }
            }
        }
    }

    fun stop() {
        serverSocket?.close()
        connections.forEach { it.close() }
    }

    /**
     * Sends to connection alone when it is given; else to the connections signed in as username, or
     * to every signed-in connection when username is null.
     */
    fun enqueue(handler: TCPMessageHandlerBuilder, username: String?, connection: TCPConnection?) {
        val receivers = connection?.let { listOf(it) }
                ?: connections.filter { it.username != null && (username == null || it.username == username) }
        receivers.forEach { it.enqueue(handler) }
    }
}
