package tcp.tcpMessageWriter.administration

import com.google.gson.Gson

import java.io.DataOutputStream

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter

import utility.ConsoleLine
import utility.encrypted

class ConsoleLineWriter(private val line: ConsoleLine) : TCPMessageWriter {

    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.CONSOLE_LINE.code)

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray?>?): Boolean {
        // The header carries the payload size, so it is set from the encrypted bytes before the
        // header is written ahead of them.
        val payload = Gson().toJson(line).encrypted(keyAndNonce)
        header.payloadSize = payload.size
        header.writeSelfTo(outputStream)
        outputStream.write(payload)
        return false
    }
}
