/*
 * Drives the BungeeCord side in two ways. Direct tests use the in-JVM BungeeCord. ProxyProcess
 * launches a separate Java process whose plugins folder holds the built jar plus any extra jars,
 * such as the one testPluginJar packs. Tests write console lines to that process's standard input
 * and read its output line by line. Plugin messages travel as hex text, built by frame and read
 * back by unframe.
 */
package s724lib.bungee

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption.REPLACE_EXISTING
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile
import kotlin.concurrent.thread
import net.md_5.bungee.BungeeCord
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail

// Harness of the BungeeCord-side tests: the stand-in proxy in this JVM, or in a process of its own
// with S724Lib's built jar (and the dependent test plugin's jar) in its plugins folder.

val proxy: BungeeCord by lazy { BungeeCord(Files.createTempDirectory("proxy").toFile()) }

/** What [block] prints on the console. */
fun console(block: () -> Unit): String {
    val out = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true, "UTF-8"))
    // System.out is restored in finally, so a block that throws still gives the console back. The
    // buffer is decoded with the same UTF-8 it was written in.
    try { block() } finally { System.setOut(out) }
    return buffer.toString("UTF-8")
}

/** A message on the BungeeCord channel, hex-coded: the subchannel, then what [body] writes. */
fun frame(subchannel: String, body: DataOutput.() -> Unit = {}): String =
    ByteArrayOutputStream().also { DataOutputStream(it).run { writeUTF(subchannel); body() } }
        .toByteArray().joinToString("") { "%02x".format(it) }

/**
 * Reverses frame: each pair of hex digits becomes one byte. For example, "0004" gives bytes 0 and
 * 4, the writeUTF length prefix of a four-byte subchannel. The stream then yields the subchannel
 * and the body in the order they were written.
 */
fun unframe(hex: String) = DataInputStream(ByteArrayInputStream(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()))

val pluginJar: Path = Paths.get("target/S724Lib-1.jar")

/**
 * This JVM's class path entries that the proxy needs: stubs/ and bungeecord-api with its libraries,
 * so no entry with a class that the plugin jar holds (its own or a shaded library's).
 */
val proxyClasspath: String by lazy {
    // Collects the name of every entry in the plugin jar. A class path jar is dropped if any of
    // its .class entries shares one of those names, so no second copy of those classes reaches the
    // child process.
    val shaded = ZipFile(pluginJar.toFile()).use { z -> z.entries().asSequence().map { it.name }.toSet() }
    // Only .jar entries are kept, and the test framework jars are left out as well.
    System.getProperty("java.class.path").split(File.pathSeparator).filter { entry ->
        entry.endsWith(".jar") && !Regex("junit|opentest4j|apiguardian").containsMatchIn(entry) &&
            ZipFile(entry).use { z -> z.entries().asSequence().none { it.name.endsWith(".class") && it.name in shaded } }
    }.joinToString(File.pathSeparator)
}

/** Packs the dependent test plugin (package s724lib.bungee.plugin, resources in bungee-plugin/). */
fun testPluginJar(dir: Path): Path {
    // Reads the compiled test output, so the test classes must be built before this runs.
    val classes = Paths.get("target/test-classes")
    val jar = dir.resolve("S724Test.jar")
    JarOutputStream(Files.newOutputStream(jar)).use { out ->
        for (root in listOf(classes.resolve("s724lib/bungee/plugin"), classes.resolve("bungee-plugin"))) {
            Files.walk(root).filter { Files.isRegularFile(it) }.forEach {
                // Classes keep their package path relative to the class root. Resources under
                // bungee-plugin go to the top of the jar, so bungee-plugin/plugin.yml becomes
                // plugin.yml.
                val base = if (root.endsWith("bungee-plugin")) root else classes
                // Jar entry names use forward slashes whatever the host's separator is.
                out.putNextEntry(JarEntry(base.relativize(it).toString().replace(File.separatorChar, '/')))
                Files.copy(it, out)
                out.closeEntry()
            }
        }
    }
    return jar
}

/** The stand-in proxy as the README starts it, in [dir], with S724Lib's jar and [plugins]. */
class ProxyProcess(dir: Path, vararg plugins: Path) {
    /**
     * The reader thread queues every printed line here and await consumes them, so each line can
     * satisfy only one wait.
     */
    private val lines = LinkedBlockingQueue<String>()
    /**
     * Keeps the whole output for checks made after the process ends. A StringBuffer is used
     * because the reader thread appends while tests read.
     */
    val output = StringBuffer()
    private val process: Process

    init {
        val folder = Files.createDirectories(dir.resolve("plugins"))
        (listOf(pluginJar) + plugins).forEach { Files.copy(it, folder.resolve(it.fileName.toString()), REPLACE_EXISTING) }
        val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString()
        // Starts the proxy's main class with the folder as its only argument. Standard error is
        // merged into the same stream, so failures show up among the awaited lines.
        process = ProcessBuilder(java, "-cp", proxyClasspath, "net.md_5.bungee.BungeeCord", dir.toString())
            .redirectErrorStream(true).start()
        // The daemon reader echoes each line, keeps it in output and queues it. Draining the
        // stream this way also stops the child from blocking on a full pipe.
        thread(isDaemon = true) {
            process.inputStream.bufferedReader().forEachLine { println(it); output.append(it).append('\n'); lines.add(it) }
        }
    }

    fun send(line: String) = process.outputStream.run { write("$line\n".toByteArray()); flush() }

    /** Waits until each of [texts] is in a line printed since the last wait; returns the last line. */
    fun await(vararg texts: String): String {
        val left = texts.toMutableList()
        var line = ""
        while (left.isNotEmpty()) {
            // Each line is waited for up to 30 seconds. A text is crossed off once any line
            // contains it, so several texts may be met by different lines in any order.
            line = lines.poll(30, TimeUnit.SECONDS) ?: fail("Nothing printed holds $left")
            left.removeAll { it in line }
        }
        return line
    }

    /**
     * Sends a console line and waits for the given texts. With no texts the loop never runs, and
     * an empty string comes back at once.
     */
    fun run(line: String, vararg texts: String): String {
        send(line)
        return await(*texts)
    }

    /** What the player's server connection was sent since the last call (the first message). */
    fun sent(player: String = "Steve") = unframe(run("sent $player", "sent: BungeeCord ").substringAfterLast(' '))

    /** Ends the proxy with `end`, and returns its exit code. */
    fun end(): Int {
        // The proxy reads end from its console. The test fails if the process has not exited
        // within 30 seconds.
        send("end")
        assertTrue(process.waitFor(30, TimeUnit.SECONDS))
        return process.exitValue()
    }
}
