package tcp.tcpMessageReader

import tcp.TCPConnection
import tcp.protocols.TCPMessageReader

// For messages that the app does not answer
class NullReader : TCPMessageReader {
    override fun read(connection: TCPConnection) {}
}
