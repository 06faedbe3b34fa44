package s724lib.bungee

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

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
        assertEquals(Files.readAllLines(Paths.get("src/main/resources/config.yml")), Files.readAllLines(dir.resolve("plugins/S724Lib/config.yml")))
        assertEquals(0, p.end())
        assertTrue("[S724Lib] Disabled in" in p.output)
    }

    @Test
    fun enableReadsDbQueue() {
        write("plugins/S724Lib/config.yml", "dbQueue:\n  flushPeriod: 10s\n  thresholdLower: 0\n  thresholdUpper: 5\n")
        val p = ProxyProcess(dir)
        p.await("DB Queue lower threshold should be at least 1")
        p.end()
        assertFalse("[S724Lib] Enabled in" in p.output)
    }

    @Test
    fun dependentPluginRunsItsCommandConfigAndMessenger() {
        val p = ProxyProcess(dir, testPluginJar(dir))
        p.run("t config", "config hello hello [BungeeCord]")
        p.send("connect Steve lobby")
        p.run("backend Steve BungeeCord ${frame("ping") { writeUTF("a") }}", "ping a from lobby through Steve")
        p.sent().run { assertEquals(listOf("pong", "hi"), listOf(readUTF(), readUTF())) }
        assertEquals(0, p.end())
        assertTrue(p.output.indexOf("[S724Test] Disabled in") in 0 until p.output.indexOf("[S724Lib] Disabled in"))
    }
}
