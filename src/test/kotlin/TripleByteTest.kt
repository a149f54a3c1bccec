/*
 * Round-trips 0xFF80FF, whose three bytes are 0xFF, 0x80 and 0xFF, through toTriple and toInt.
 */
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import types.TripleByte

class TripleByteTest {
    @Test
    fun `a size whose bytes are 0x80 or more comes back whole`() {
        assertEquals(0xFF80FF, with(TripleByte()) { 0xFF80FF.toTriple() }.toInt())
    }
}
