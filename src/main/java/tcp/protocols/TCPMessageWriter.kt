package tcp.protocols

import java.io.DataOutputStream
import tcp.TCPMessageHeader

interface TCPMessageWriter {
    val header: TCPMessageHeader

    /**
     * Writes the header and the payload, encrypted with keyAndNonce or plain UTF-8 when it is null.
     * Returns true when the connection is to be closed after this message.
     */
    fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray?>?): Boolean
}
