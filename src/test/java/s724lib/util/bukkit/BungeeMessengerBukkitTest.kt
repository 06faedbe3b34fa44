/*
 * Sends plugin messages through a player, since with nobody online every "Any" variant returns
 * false. echo stands in for the proxy: it takes Bob's oldest outgoing message and feeds it back to
 * the server unchanged. This lets one server both send a request and answer it. Requests match
 * their response through an id, and a request whose timeout passes gets a null callback.
 */
package s724lib.util.bukkit

import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import s724lib.BukkitHarness

class BungeeMessengerBukkitTest {
    @Test
    fun messagesGoThroughAPlayer() {
        BukkitHarness.restart()
        val m = BukkitHarness.lib.messenger
        assertFalse(m.sendToAny("x") || m.sendResponseToAny(1) || m.requestAny("x", Duration.ZERO) {})
        val bob = BukkitHarness.join("Bob")
        val got = mutableListOf<String>()
        val first = m.subscribe("hello") { p, input -> got += "${p.name} ${input.readUTF()}" }
        // A channel takes only one subscriber; the second subscribe returns false.
        assertEquals(listOf(true, false), listOf(first, m.subscribe("hello") { _, _ -> }))
        m.subscribeRequest("sum") { p, n, input -> m.sendResponse(p, n) { writeInt(input.readInt() + input.readInt()) } }
        // The response channel's name is reserved and cannot be subscribed to.
        assertThrows<IllegalArgumentException> { m.subscribe("BungeeMessengerResponse") { _, _ -> } }
        // What leaves through Bob comes back as the proxy would send it
        fun echo() = bob.pluginMessages.removeAt(0).let { (channel, data) -> bob.sendToServer(channel, data) }

        m.send(bob, "hello") { writeUTF("hi") }
        echo()
        // The first echo delivers the request, whose handler sends back 2+3, and the second
        // delivers that response.
        m.request(bob, "sum", Duration.ofSeconds(9), { writeInt(2); writeInt(3) }) { got += "sum ${it?.readInt()}" }
        echo()
        echo()
        // With a 100 ms timeout, the callback gets null before any echo; the response that arrives
        // later adds nothing, so got stays at three entries.
        m.request(bob, "sum", Duration.ofMillis(100), { writeInt(1); writeInt(1) }) { got += "late $it" }
        BukkitHarness.tickUntil { got.size == 3 }
        echo()
        echo()
        assertEquals(listOf("Bob hi", "sum 5", "late null"), got)
        // With Bob online, requestAny succeeds and leaves one message waiting in his outbox.
        assertEquals(listOf(true, 1), listOf(m.requestAny("sum", Duration.ZERO) {}, bob.pluginMessages.size))
    }
}
