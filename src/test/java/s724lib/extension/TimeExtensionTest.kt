/*
 * Checks parseDuration on number-plus-unit strings, whose unit letter is case-insensitive ("2W" is
 * two weeks), humanReadable and toTicks on Durations, and the exception types for malformed input.
 */
package s724lib.extension

import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class TimeExtensionTest {
    @Test
    fun parsesAndPrintsDurations() {
        assertEquals(Duration.ofMinutes(90), parseDuration("90m"))
        assertEquals(Duration.ofDays(14), parseDuration("2W"))
        assertEquals("01:02:05", Duration.ofSeconds(3725).humanReadable())
        // Under an hour the hours field is dropped, under a minute a seconds-only form is used,
        // and a full day adds a day count in front.
        assertEquals("01:05", Duration.ofSeconds(65).humanReadable())
        assertEquals("7 сек.", Duration.ofSeconds(7).humanReadable())
        assertEquals("1 дн. 00:00:01", Duration.ofSeconds(86401).humanReadable())
        // A tick is 50 ms and the remainder is dropped: 1999 ms gives 39.
        assertEquals(39, Duration.ofMillis(1999).toTicks())
    }

    @Test
    fun rejectsBadDurations() {
        assertThrows(IllegalArgumentException::class.java) { parseDuration("5x") }
        assertThrows(IllegalArgumentException::class.java) { parseDuration("-5s") }
        assertThrows(NumberFormatException::class.java) { parseDuration("m") }
        // Each malformed form has its own exception type: unknown unit or negative value, no
        // number, and an empty string.
        assertThrows(IndexOutOfBoundsException::class.java) { parseDuration("") }
    }
}
