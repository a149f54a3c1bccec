/*
 * Holds a three-byte big-endian unsigned value and converts it to and from Int.
 */
package types

class TripleByte {

    val bytes = ByteArray(3)
    fun toInt(): Int {
        // Masking with 0xFF stops sign extension, so bytes 1, 2, 3 give 66051.
        return ((bytes[0].toInt() and 0xFF) shl 16) + ((bytes[1].toInt() and 0xFF) shl 8) + (bytes[2].toInt() and 0xFF)
    }

    fun Int.toTriple(): TripleByte {
        return TripleByte().apply {
            bytes[0] = (this@toTriple ushr 16).toByte()
            bytes[1] = (this@toTriple ushr 8).toByte()
            bytes[2] = (this@toTriple ushr 0).toByte()
        }
    }
}
