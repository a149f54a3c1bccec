package tcp

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.DataInputStream
import java.io.DataOutputStream
import types.TripleByte
import utility.decrypted

// Ahead of each payload: one opcode byte, then the payload size in three bytes
class TCPMessageHeader private constructor(val opCode: Int) {
    var payloadSize = 0

    fun writeSelfTo(outputStream: DataOutputStream) {
        outputStream.writeByte(opCode)
        outputStream.write(with(TripleByte()) { payloadSize.toTriple() }.bytes)
    }

    companion object {
        fun shortHeader(opCode: Int) = TCPMessageHeader(opCode)

        fun readFrom(inputStream: DataInputStream) = TCPMessageHeader(inputStream.readUnsignedByte()).apply {
            payloadSize = TripleByte().apply { inputStream.readFully(bytes) }.toInt()
        }
    }
}

// Reads a frame: its opcode, and its JSON payload decrypted with key
fun DataInputStream.readFrame(key: ByteArray?): Pair<Int, JsonObject> {
    val header = TCPMessageHeader.readFrom(this)
    val payload = ByteArray(header.payloadSize).also { readFully(it) }
    return Pair(header.opCode, Gson().fromJson(payload.decrypted(key), JsonObject::class.java))
}
