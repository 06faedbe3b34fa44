/*
 * Runs one anonymous command through the Bukkit harness and compares the messages each sender gets
 * back. The command first checks the argument count. It then picks one verify helper by its first
 * argument and replies "ok" with the helper's result. A failing check reaches the sender as one of
 * the companion's message constants in place of that reply. Bob's replies are collected per
 * dispatch, so each assertion sees only the lines one command produced.
 */
package s724lib.plugin.bukkit

import org.bukkit.command.CommandSender
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.plugin.bukkit.S724CommandBukkit.Companion as M
import s724lib.util.bukkit.AsyncPlayerLockBukkit

class S724CommandBukkitTest {
    private val lock = AsyncPlayerLockBukkit()

    private val command = object : S724CommandBukkit() {
        override fun onCommand(sender: CommandSender, alias: String, vararg args: String) {
            // Fewer than two arguments stop the command here, so "c int" (one argument) gets only
            // "usage".
            cmdVerifyArgs(2, "usage", *args)
            // Each branch yields a value only when its check passes, and that value is printed
            // after "ok".
            val v: Any = when (args[0]) {
                "player" -> cmdVerifyPlayer(sender).name
                "console" -> cmdVerifyServer(sender)
                "perm" -> cmdVerifyPermission(sender, args[1])
                "int" -> cmdVerifyInt(args[1]) { it > 0 }
                "long" -> cmdVerifyLong(args[1]) { it > 0 }
                "double" -> cmdVerifyDouble(args[1]) { it > 0 }
                "duration" -> cmdVerifyDuration(args[1])
                else -> cmdVerifyTryLock(lock, sender)
            }
            sender.sendMessage("ok $v")
        }
    }

    @Test
    fun checksPlayerAndConsole() {
        val server = BukkitHarness.restart()
        BukkitHarness.plugin.registerCommandDynamic("c", command)
        val bob = BukkitHarness.join("Bob")
        // Records the message count before dispatching and drops the older messages, so only this
        // line's replies are returned.
        fun bob(line: String) = bob.messages.size.let { server.dispatchCommand(bob, line); bob.messages.drop(it) }
        assertEquals(listOf("ok Bob"), bob("c player x"))
        assertEquals(listOf(M.MSG_PLAYER_ONLY), BukkitHarness.console("c player x"))
        // cmdVerifyServer yields Unit, which prints as "kotlin.Unit"; the same holds for the
        // permission and lock branches.
        assertEquals(listOf("ok kotlin.Unit"), BukkitHarness.console("c console x"))
        assertEquals(listOf(M.MSG_SERVER_ONLY), bob("c console x"))
        assertEquals(listOf(M.MSG_NO_PERMISSION), bob("c perm a.b"))
        bob.permissions += "a.b"
        assertEquals(listOf("ok kotlin.Unit"), bob("c perm a.b"))
        assertEquals(listOf("usage"), bob("c int"))
        // "90s" comes back as PT1M30S, the java.time.Duration text for ninety seconds.
        assertEquals(listOf("ok 5", "ok 5", "ok 2.5", "ok PT1M30S"), listOf("int 5", "long 5", "double 2.5", "duration 90s").flatMap { bob("c $it") })
        // int and long share one prefix, and a value that parses but fails the predicate (0)
        // reports the same way as one that does not parse ("x").
        val bad = listOf(M.MSG_ILLEGAL_INT_PREFIX + "0", M.MSG_ILLEGAL_INT_PREFIX + "x", M.MSG_ILLEGAL_DOUBLE_PREFIX + "-1", M.MSG_ILLEGAL_DURATION_PREFIX + "9x")
        assertEquals(bad, listOf("int 0", "long x", "double -1", "duration 9x").flatMap { bob("c $it") })
        // onCommand never releases the lock, so Bob's second attempt is refused.
        assertEquals(listOf("ok kotlin.Unit", M.MSG_ALREADY_PROCESSING), bob("c lock x") + bob("c lock x"))
        // execute returns true even with no arguments, where the argument check fails and only the
        // usage message is sent.
        assertTrue(server.getPluginCommand("c").execute(bob, "c", arrayOf()))
    }
}
