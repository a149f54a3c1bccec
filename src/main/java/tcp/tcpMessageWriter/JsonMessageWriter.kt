package tcp.tcpMessageWriter

import com.google.gson.Gson
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageWriter
import utility.encrypted

/**
 * Writes content as Gson JSON under opCode. closesConnection ends the connection after it, as a
 * refused sign-in does.
 */
class JsonMessageWriter(opCode: Int, private val content: Any, private val closesConnection: Boolean = false) : TCPMessageWriter {

    override val header = TCPMessageHeader.shortHeader(opCode)

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray?>?): Boolean {
        // The header carries the payload size, so it is set from the encrypted bytes before the
        // header is written ahead of them.
        val payload = Gson().toJson(content).encrypted(keyAndNonce)
        header.payloadSize = payload.size
        header.writeSelfTo(outputStream)
        outputStream.write(payload)
        return closesConnection
    }
}
