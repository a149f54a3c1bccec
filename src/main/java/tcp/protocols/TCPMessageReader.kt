package tcp.protocols

import tcp.TCPConnection

// Reads the app's answer to the message just written to it
interface TCPMessageReader {
    fun read(connection: TCPConnection)
}
