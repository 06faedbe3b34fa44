/*
 * Builds small note block songs in memory and plays them to harness players, whose sounds are
 * logged as instrument, volume and pitch. NBSPlayer plays its songs in turn to the players it was
 * given. The order comes from nextSongSelector, and the song list is read when playback starts.
 * NBSPlayerGlobal plays at a location to whoever is within 64 blocks, following joins, quits and
 * moves. loadSongs reads a directory tree.
 */
package s724lib.util.bukkit

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.nio.file.Files
import org.bukkit.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.util.bukkit.sound.NBSPlayer
import s724lib.util.bukkit.sound.NBSPlayerGlobal
import s724lib.util.bukkit.sound.NBSSong

class NBSTest {
    /** A classic .nbs file; [ticks]: tick jump to its notes (layer jump, instrument, key). */
    private fun nbs(name: String, tempo: Int, volumes: List<Int>, vararg ticks: Pair<Int, List<Triple<Int, Int, Int>>>): ByteArray {
        val out = ByteArrayOutputStream()
        // Writes a little-endian 16-bit value, low byte first.
        fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        // The length is written as two shorts, the upper one zero, ahead of the raw bytes.
        fun string(s: String) = short(s.length).also { short(0); out.write(s.toByteArray()) }
        short(3)
        short(volumes.size)
        listOf(name, "", "", "").forEach(::string)
        short(tempo)
        out.write(ByteArray(23))
        string("")
        // Each tick gives its jump, then its notes; each note's layer jump is written as a short,
        // followed by instrument and key, and a zero short ends the tick.
        for ((jump, notes) in ticks) {
            short(jump)
            for ((layer, instrument, key) in notes) out.write(byteArrayOf(layer.toByte(), 0, instrument.toByte(), key.toByte()))
            short(0)
        }
        // A zero jump ends the note section, after which each layer gets a name and one volume
        // byte.
        short(0)
        volumes.forEach { string("layer"); out.write(it) }
        return out.toByteArray()
    }

    private fun song(bytes: ByteArray) = NBSSong(DataInputStream(ByteArrayInputStream(bytes)))

    // Ticks 0 and 2 at 10 ticks a second; key 80 is out of range, layer 2 past the layers
    private val a = nbs("A", 1000, listOf(100, 50), 1 to listOf(Triple(1, 0, 45), Triple(1, 1, 57)),
        2 to listOf(Triple(1, 4, 33), Triple(1, 0, 80), Triple(1, 0, 45)))
    private val b = nbs("B", 2000, listOf(100), 1 to listOf(Triple(1, 2, 45)))

    @Test
    fun playsSongsInTurn() {
        BukkitHarness.restart()
        val alice = BukkitHarness.join("Alice")
        val player = NBSPlayer(BukkitHarness.plugin, listOf(song(a), song(b)), listOf(alice))
        var next = 0
        player.nextSongSelector = { next++ % it.size }
        assertTrue(player.start())
        BukkitHarness.tick(6)
        // Layer jumps add up. Piano key 45 on layer 1 (volume 100) plays at 1.0 1.0, and bass
        // guitar key 57 on layer 2 (volume 50) at 0.5 2.0. Sticks key 33 plays at pitch 0.5, while
        // key 80 and the note on layer 3 are dropped.
        assertEquals(listOf("NOTE_PIANO 1.0 1.0", "NOTE_BASS_GUITAR 0.5 2.0", "NOTE_STICKS 1.0 0.5"), alice.sounds)
        BukkitHarness.tick(3)
        // The selector's second call picks song B, whose one note is a bass drum.
        assertEquals("NOTE_BASS_DRUM 1.0 1.0", alice.sounds.last())
        assertEquals(4, alice.sounds.size)
        player.close()

        // Songs added after an empty start, as by a folder watcher
        val songs = mutableListOf<NBSSong>()
        val watched = NBSPlayer(BukkitHarness.plugin, songs)
        songs += song(b)
        assertTrue(watched.start())
        watched.close()

        // A fixed location plays to players within 64 blocks; joins and quits are followed
        val world = BukkitHarness.server.worlds[0]
        val global = NBSPlayerGlobal(BukkitHarness.plugin, listOf(song(b)))
        global.location = Location(world, 0.0, 64.0, 90.0)
        val bob = BukkitHarness.join("Bob")
        bob.location = Location(world, 0.0, 64.0, 100.0)
        global.start()
        BukkitHarness.tick(1)
        assertEquals(listOf("NOTE_BASS_DRUM 1.0 1.0"), bob.sounds)
        assertEquals(4, alice.sounds.size)
        BukkitHarness.server.quit(bob)
        alice.location = bob.location
        BukkitHarness.tick(2)
        // After quitting, Bob gets no more notes, while Alice hears the next one.
        assertEquals(1, bob.sounds.size)
        assertEquals(5, alice.sounds.size)
        global.close()
    }

    @Test
    fun readsSongs() {
        val dir = Files.createTempDirectory("nbs")
        Files.createDirectories(dir.resolve("sub"))
        Files.write(dir.resolve("sub/a.NBS"), a)
        Files.write(dir.resolve("b.nbs"), b)
        Files.write(dir.resolve("c.txt"), a)
        // Subdirectories are searched, the extension matches regardless of case, and the .txt file
        // is skipped.
        val songs = NBSPlayer.loadSongs(dir)
        assertEquals(listOf("A", "B"), songs.map { it.metaName })
        // Instrument 5 makes reading the song fail with IOException.
        assertThrows(IOException::class.java) { song(nbs("C", 1000, listOf(100), 1 to listOf(Triple(1, 5, 45)))) }
    }
}
