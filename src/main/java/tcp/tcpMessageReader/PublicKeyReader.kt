package tcp.tcpMessageReader

import java.util.Base64
import tcp.TCPConnection
import tcp.protocols.TCPMessageReader
import utility.EncryptionManager

/**
 * Reads the app's public key, its answer to the handshake, and gives the connection the key both
 * sides derive from it.
 */
class PublicKeyReader : TCPMessageReader {
    override fun read(connection: TCPConnection) {
        val answer = connection.readFrame().second
        connection.key = EncryptionManager.sharedKey(Base64.getDecoder().decode(answer["publicKey"].asString))
    }
}
