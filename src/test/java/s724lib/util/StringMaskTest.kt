/*
 * Covers message configs read through delegated properties, and placeholder filling in StringMask.
 * Scalar and list values are turned into strings. A missing key, or a scalar where a list is
 * expected, throws IllegalArgumentException naming the property.
 */
package s724lib.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import s724lib.config.generic.MessageConfigGeneric

class StringMaskTest {

    private class Messages(c: Map<*, *>) : MessageConfigGeneric(c) {
        /**
         * Delegating to the config itself yields a StringMask for the key named like the property.
         */
        val greet: StringMask by this
        val title: String by asString
        val lines: List<String> by asStringList
        val masks: List<StringMask> by asStringMaskList
        val missing: String by asString
        val notList: List<String> by asStringList
    }

    @Test
    fun messagesFillPlaceholders() {
        val m = Messages(mapOf("greet" to "Привет, %player%! %player% has %n% coins", "title" to 42,
            "lines" to listOf("a", 1), "masks" to listOf("%x%-%x%"), "notList" to "a"))
        // Every occurrence of a placeholder is filled, non-ASCII text is kept, and the unused
        // "other" pair is ignored.
        assertEquals("Привет, Bob! Bob has 5 coins", m.greet("player" to "Bob", "n" to 5, "other" to 1))
        // get returns the very instance the property returned.
        assertSame(m.greet, m.get("greet"))
        assertEquals("42", m.title)
        // The integer 42 and the list element 1 come back as strings.
        assertEquals(listOf("a", "1"), m.lines)
        assertEquals("7-7", m.masks.single()("x" to 7))
        assertEquals("Unknown message: missing", assertThrows(IllegalArgumentException::class.java) { m.missing }.message)
        assertEquals("Unknown message: notList", assertThrows(IllegalArgumentException::class.java) { m.notList }.message)
        assertThrows(IllegalArgumentException::class.java) { m.get("nothing") }
    }

    @Test
    fun unsetPlaceholdersShowAMarkerAndValuesDoNotCarryOver() {
        val mask = StringMask("%a%%b%.")
        assertEquals("12.", mask("a" to 1, "b" to 2))
        // A missing value shows a marker, and b's value from the previous call is not reused.
        assertEquals("1<!!! Not set: b !!!>.", mask("a" to 1))
        // A single percent sign with no closing one stays literal.
        assertEquals("100% sure", StringMask("100% sure")())
    }

}
