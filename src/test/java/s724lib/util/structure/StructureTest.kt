/*
 * Grouper collects items until their total weight reaches the threshold or the oldest one has
 * waited past the timeout, then hands the batch back. Until then flush returns null, unless
 * forced. Registered gives each value a long id counting up from 0 and never reuses one after
 * unregistering.
 */
package s724lib.util.structure

import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class StructureTest {

    @Test
    fun grouperReleasesAtThresholdOnForceOrAfterTimeout() {
        val g = Grouper<String>(3, Duration.ofMinutes(1))
        g.add("a")
        g.add("b")
        // A weight of 2 is below the threshold of 3, so nothing is released.
        assertNull(g.flush())
        g.add("c")
        assertEquals(listOf("a", "b", "c"), g.flush())
        // One item of weight 3 meets the threshold alone.
        g.add("d", weight = 3)
        assertEquals(listOf("d"), g.flush())
        g.add("e")
        // A forced flush releases a partial batch, and forcing an empty one gives null.
        assertEquals(listOf("e"), g.flush(force = true))
        assertNull(g.flush(force = true))

        val timed = Grouper<Int>(100, Duration.ofMillis(50))
        timed.add(1)
        assertNull(timed.flush())
        Thread.sleep(80)
        // After 80 ms the 50 ms timeout has passed, so a single item below the threshold is
        // released.
        assertEquals(listOf(1), timed.flush())
    }

    @Test
    fun registeredHandsOutIds() {
        val r = Registered<String>()
        val a = r.register("a")
        val b = r.register("b")
        val c = r.register("c")
        assertEquals(setOf(0L, 1L, 2L), setOf(a, b, c))
        assertEquals("b", r.get(b))
        assertEquals("b", r.unregister(b))
        assertNull(r.unregister(b))
        assertNull(r.get(b))
        assertEquals(setOf("a", "c"), r.toSet())
        assertEquals(mapOf(a to "a", c to "c"), r.values())
        // Unregistering id 1 frees nothing for reuse: the next id is 3.
        assertEquals(3L, r.register("d"))
    }

}
