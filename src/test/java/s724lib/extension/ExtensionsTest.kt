/*
 * Checks the general extension functions, one group per test: byte buffers and string codecs, bit
 * operations, AutoCloseable.use, conversions of Any? to primitives, inclusive random ranges on
 * java.util.Random, command and safe number parsing, and the shared date formatters. Each test
 * feeds known inputs and asserts exact outputs, or the exception type thrown for bad input.
 */
package s724lib.extension

import java.io.IOException
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.util.Random
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExtensionsTest {

    @Test
    fun bytesStringsAndBits() {
        // The string is followed by the int, so readString must stop at the string's end for
        // readInt to get 7.
        val bytes = genBytes { writeString("Привет"); writeInt(7) }
        assertEquals("Привет" to 7, readBytes(bytes) { readString(12) to readInt() })
        // The limit counts UTF-8 bytes: six Cyrillic letters take twelve.
        assertThrows(IOException::class.java) { readBytes(bytes) { readString(11) } }
        // Spaces become '+', '&' and non-ASCII letters become percent-encoded UTF-8 bytes.
        assertEquals("a+b%26%D1%86", urlEncode("a b&ц"))
        assertEquals("a b&ц", urlDecode("a+b%26%D1%86"))
        // -1 widened without sign gives 0xFF and 0xFFFF.
        assertEquals(255, (-1).toByte().toUnsignedInt())
        assertEquals(65535, (-1).toShort().toUnsignedInt())
        // Bit 63 is the sign bit, so clearing bit 3 leaves Long.MIN_VALUE, that is 1 shl 63.
        val bits = 0L.setBit(63).setBit(3)
        assertTrue(bits.isBitSet(63) && bits.isBitSet(3) && !bits.isBitSet(4))
        assertEquals(1L shl 63, bits.clearBit(3))
        assertEquals("127.0.0.1", InetSocketAddress("127.0.0.1", 25565).getIP())
        assertEquals("00ff10", byteArrayOf(0, -1, 16).toHexString())
    }

    @Test
    fun useClosesOnceAndKeepsTheFirstFailure() {
        var closes = 0
        val failingClose = AutoCloseable { closes++; throw IOException("close") }
        // The block's exception is the one thrown; the close failure is attached to it as
        // suppressed.
        val e = assertThrows(IllegalStateException::class.java) { failingClose.use { throw IllegalStateException("block") } }
        assertEquals("close", e.suppressed.single().message)
        assertEquals(1, closes)
        assertEquals(5, AutoCloseable { closes++ }.use { 5 })
        assertEquals(2, closes)
    }

    @Test
    fun conversions() {
        // Doubles are truncated toward zero: 3.9 gives 3.
        assertEquals(3, 3.9.convertToInt())
        assertEquals(12L, "12".convertToLong())
        assertEquals(1.5f, "1.5".convertToFloat())
        assertEquals(2.0, 2.convertToDouble())
        assertEquals(true, "true".convertToBoolean())
        assertEquals("[1]", listOf(1).convertToString())
        assertThrows(IllegalArgumentException::class.java) { null.convertToInt() }
        // Boolean parsing is case-sensitive, so "True" is rejected.
        assertThrows(IllegalArgumentException::class.java) { "True".convertToBoolean() }
        assertThrows(NumberFormatException::class.java) { "x".convertToInt() }
        // Null to string throws NullPointerException, while null to a number throws
        // IllegalArgumentException.
        assertThrows(NullPointerException::class.java) { null.convertToString() }
    }

    @Test
    fun randomRangesAreInclusive() {
        val r = Random(1)
        // Both bounds are inclusive: 200 draws from 3 to 5 hit all three values.
        assertEquals((3..5).toSet(), (1..200).map { r.nextInt(3, 5) }.toSet())
        assertEquals((-1L..1L).toSet(), (1..200).map { r.nextLong(-1L, 1L) }.toSet())
        // The double form excludes its upper bound.
        assertTrue((1..200).map { r.nextDouble(1.0, 2.0) }.all { it >= 1.0 && it < 2.0 })
        // Reversed bounds, a zero bound, a probability above 1 or NaN, a NaN float bound and an
        // empty list all throw IllegalArgumentException.
        for (bad in listOf<() -> Any>({ r.nextInt(5, 3) }, { r.nextLong(0) }, { r.nextBoolean(1.5) },
                { r.nextBoolean(Double.NaN) }, { r.nextFloat(1f, Float.NaN) }, { r.nextElement(emptyList<Int>()) })) {
            assertThrows(IllegalArgumentException::class.java) { bad() }
        }
    }

    @Test
    fun strings() {
        // The name is lowercased and taken only when the text starts with a slash; a bare slash
        // gives an empty name.
        assertEquals("kick", commandName("/Kick bob"))
        assertEquals("", commandName("/"))
        assertNull(commandName("hi /kick"))
        assertNull(commandName(""))
        // Joins the arguments from index 1 on, separated by spaces.
        assertEquals("b c", joinStartingAt(1, "a", "b", "c"))
        assertEquals(12, "12".safeToInt())
        // The safe parsers return null instead of throwing, also for a decimal read as an int.
        assertNull("1.5".safeToInt())
        assertNull("x".safeToLong())
        assertEquals(1.5, "1.5".safeToDouble())
        assertNull("x".safeToFloat())
    }

    @Test
    fun formatters() {
        val t = LocalDateTime.of(2024, 3, 5, 7, 8, 9)
        assertEquals("2024.03.05 07:08:09", DATE_TIME_FORMATTER.format(t))
        // The time format has no leading zero on the hour, while the date-time format pads it.
        assertEquals("7:08", TIME_FORMATTER.format(t))
        assertEquals("05.03.2024", DATE_FORMATTER.format(t))
    }

}
