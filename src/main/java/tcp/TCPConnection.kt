package tcp

import database.models.Users
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket
import java.util.Base64
import java.util.concurrent.Executors
import org.jetbrains.exposed.sql.transactions.transaction
import tcp.messageDecider.ExternMessageHandleDecider
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageReader.PublicKeyReader
import tcp.tcpMessageWriter.JsonMessageWriter
import utility.EncryptionManager

/**
 * One app connection: the key agreed in the handshake, and the user it signed in as (null before).
 * Nothing here logs, since console lines are sent through it.
 */
class TCPConnection(private val socket: Socket, private val manager: TCPSocketManager) {
    private val inputStream = DataInputStream(BufferedInputStream(socket.getInputStream()))
    private val outputStream = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
    // Messages are written one after another on this connection's own thread.
    private val outgoing = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
    var key: ByteArray? = null
    @Volatile var username: String? = null

    /**
     * Sends this server's version and public key, takes the app's key in answer, and then hands each
     * request to the decider until the connection closes.
     */
    fun run(version: ByteArray, decider: ExternMessageHandleDecider) {
        try {
            val hello = mapOf("version" to version, "publicKey" to Base64.getEncoder().encodeToString(EncryptionManager.publicKey))
            send(TCPMessageHandlerBuilder(JsonMessageWriter(ExternalOpCode.Out.HELLO.code, hello), PublicKeyReader(), false))
            manager.connections.add(this)
            while (true) {
                val (opCode, request) = readFrame()
                decider.handle(this, opCode, request)
            }
        } catch (e: Exception) {
            close()
        }
    }

    fun readFrame() = inputStream.readFrame(key)

    fun enqueue(handler: TCPMessageHandlerBuilder) {
        // A closed connection takes no more messages.
        runCatching { outgoing.execute { send(handler) } }
    }

    private fun send(handler: TCPMessageHandlerBuilder) {
        try {
            val closesConnection = handler.writer.write(outputStream, if (handler.isEncrypted) Pair(key!!, null) else null)
            outputStream.flush()
            handler.reader.read(this)
            if (closesConnection) close()
        } catch (e: IOException) {
            close()
        }
    }

    // Its user stays online in the app while another of its connections is open.
    fun close() {
        socket.close()
        outgoing.shutdown()
        manager.connections.remove(this)
        val name = username ?: return
        if (manager.connections.none { it.username == name }) {
            transaction { Users.getUserBy(name)?.isOnline = false }
        }
    }
}
