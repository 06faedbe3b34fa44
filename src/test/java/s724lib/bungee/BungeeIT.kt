/*
 * Runs the built library jar in a separate proxy process and checks it through console lines. The
 * tests cover a clean start and stop, a rejected queue setting, and a dependent test plugin that
 * uses configs, text resources, async tasks, database and Redis pools, and the plugin messenger.
 * Each test gets a fresh temporary folder, so any config written there beforehand is what the
 * proxy finds.
 */
package s724lib.bungee

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import s724lib.extension.readString
import s724lib.extension.writeString

class BungeeIT {
    @TempDir
    lateinit var dir: Path

    private fun write(file: String, text: String) {
        Files.createDirectories(dir.resolve(file).parent)
        Files.write(dir.resolve(file), text.toByteArray())
    }

    @Test
    fun startsAndStopsWithTheBuiltJar() {
        val p = ProxyProcess(dir)
        p.await("[S724Lib] Enabled in")
        // With no config present, the plugin copies its bundled config.yml line for line.
        assertEquals(Files.readAllLines(Paths.get("src/main/resources/config.yml")), Files.readAllLines(dir.resolve("plugins/S724Lib/config.yml")))
        assertEquals(0, p.end())
        assertTrue("[S724Lib] Disabled in" in p.output)
    }

    @Test
    fun enableReadsDbQueue() {
        write("plugins/S724Lib/config.yml", "dbQueue:\n  flushPeriod: 10s\n  thresholdLower: 0\n  thresholdUpper: 5\n")
        val p = ProxyProcess(dir)
        // A lower threshold of 0 fails the at-least-1 check, so the library never logs that it is
        // enabled.
        p.await("DB Queue lower threshold should be at least 1")
        p.end()
        assertFalse("[S724Lib] Enabled in" in p.output)
    }

    @Test
    fun dependentPluginRunsItsCommandConfigAndMessenger() {
        val p = ProxyProcess(dir, testPluginJar(dir))
        // The greeting comes from the test plugin's config and from its copy. The channel list
        // shows that BungeeCord is registered.
        p.run("t config", "config hello hello [BungeeCord]")
        p.send("connect Steve lobby")
        // A ping framed as coming from the lobby server reaches the test plugin's subscriber,
        // which answers with a pong carrying hi.
        p.run("backend Steve BungeeCord ${frame("ping") { writeUTF("a") }}", "ping a from lobby through Steve")
        p.sent().run { assertEquals(listOf("pong", "hi"), listOf(readUTF(), readUTF())) }
        assertEquals(0, p.end())
        // The dependent plugin must log its disable before the library does, which means it is
        // disabled first.
        assertTrue(p.output.indexOf("[S724Test] Disabled in") in 0 until p.output.indexOf("[S724Lib] Disabled in"))
    }

    @Test
    fun pluginKeepsAnEditedConfigAndRunsAsyncForms() {
        // An existing edited config is kept as it is, while copy.yml is still created from the
        // bundled default and so reads hello.
        write("plugins/S724Test/config.yml", "greeting: edited\n")
        val p = ProxyProcess(dir, testPluginJar(dir))
        p.run("t config", "config edited hello")
        p.run("t text", "text Hello, text | SELECT 1 + 1")
        // Results and failures both arrive through the callback: 42 with no error, null with the
        // thrown message, then the delayed value and the third repeat.
        p.run("t async", "async 42 null", "async null boom", "delayed late", "repeated 3")
        p.end()
    }

    @Test
    fun pluginUsesMariaDBAndRedisAndReleasesThemOnDisable() {
        val p = ProxyProcess(dir, testPluginJar(dir))
        p.run("t db", "jdbc 2 null", "jdbc null Unknown column 'nope'", "jedis v null")
        p.end()
        // The output is cut at the disable listener's line, so both pool closings and the disable
        // message must come after it.
        val out = p.output.substring(p.output.indexOf("disable listener ran"))
        assertTrue(listOf("Closing DB pools", "Closing jedis pools", "[S724Test] Disabled in").all { it in out }, out)
    }

    @Test
    fun messengerSendsAnswersAndRequests() {
        val p = ProxyProcess(dir, testPluginJar(dir))
        p.send("connect Steve lobby")
        // A request frame carries an id, the subchannel name and the body. The response echoes id
        // 7 with 2 + 3 = 5.
        p.send("backend Steve BungeeCord ${frame("BungeeMessengerRequest") { writeLong(7); writeString("sum"); writeInt(2); writeInt(3) }}")
        p.sent().run { assertEquals(listOf<Any>("BungeeMessengerResponse", 7L, 5), listOf(readUTF(), readLong(), readInt())) }
        p.run("t send steve", "send true")
        p.sent().run { assertEquals(listOf("hello", "x"), listOf(readUTF(), readUTF())) }
        p.send("t ask Steve 10000")
        // The request id that the proxy chose is read back here and echoed in the answer frame
        // below.
        val n = p.sent().run { assertEquals("BungeeMessengerRequest", readUTF()); readLong().also { assertEquals("question", readString()) } }
        p.run("backend Steve BungeeCord ${frame("BungeeMessengerResponse") { writeLong(n); writeUTF("yes") }}", "answer yes")
        // With a 100 ms timeout and no answer, the callback gets null.
        p.run("t ask Steve 100", "answer null")
        p.run("t any lobby", "any true")
        p.send("connect Steve game")
        // sendToAny reports false once no player is left on the lobby server.
        p.run("t any lobby", "any false")
        // Only a server's message to a player on the BungeeCord channel reaches the subscribers
        p.send("backend Steve Other ${frame("ping") { writeUTF("b") }}")
        p.send("client Steve BungeeCord ${frame("ping") { writeUTF("c") }}")
        p.send("backend Steve BungeeCord ${frame("ping") { writeUTF("d") }}")
        // Only the backend frame on the BungeeCord channel yields a ping line, so the first ping
        // printed must be d, from the game server. The listener still sees the Other tag.
        assertTrue("ping d from game" in p.await("] ping "))
        assertTrue("[S724Test] event Other" in p.output)
        p.end()
    }
}
