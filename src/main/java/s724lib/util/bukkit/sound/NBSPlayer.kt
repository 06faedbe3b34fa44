package s724lib.util.bukkit.sound

import java.io.DataInputStream
import java.nio.file.FileVisitOption
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.stream.Collectors

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

import s724lib.S724Lib
import s724lib.extension.bukkit.canReach
import s724lib.plugin.bukkit.S724PluginBukkit

/**
 * Simple NBS Player.
 *
 * Plays the realtime audio for the given players.
 *
 * Usage:
 * - construct [NBSPlayer] with a list of [NBSSong] and a set of [Player] to play to
 * - call [start] to start the player
 *
 * After NBS player started, it will automatically play the next song.
 * New songs can be added at any time to the underlying list if a [songs] is a [MutableList],
 * e.g. for a folder watcher.
 */
open class NBSPlayer(
    val plugin: S724PluginBukkit,
    val songs: List<NBSSong>,
    players: Iterable<Player>? = null,
) : AutoCloseable {
    private val players = HashSet<Player>(16)
    private var tick = 0

    /**
     * The current playing song
     */
    lateinit var song: NBSSong
        private set
    private var task: BukkitTask? = null

    /**
     * Volume adjustment
     */
    var volume = 1f

    /**
     * Playing location.
     * Offset = players location if not set.
     */
    var location: Location? = null

    /**
     * Song selector.
     *
     * Selects next song when current song ends.
     *
     * Default: random selector
     */
    var nextSongSelector: (List<NBSSong>) -> Int = RandomSongSelector
        set(value) {
            field = value
            // Changing the selector pauses playback at once and picks a new song with it; call
            // start again to resume.
            stop()
        }

    /**
     * Calling stop here picks the first song, so start can read song.tempoDelay; with an empty
     * list the song stays unset, start refuses to run, and picks one once songs are added.
     */
    init {
        // select the first song
        stop()
        players?.forEach { register(it) }
    }

    /**
     * Close player. Can't be reused.
     */
    override fun close() {
        task?.cancel()
        // avoid next tasks
        players.toList().forEach {
            unregister(it)
        }
    }

    /// player manage

    /**
     * Register player to receive NBS audio.
     */
    fun register(player: Player) = players.add(player)

    /**
     * Unregister player to receive NBS audio.
     */
    fun unregister(player: Player) = players.remove(player)

    /// play manage

    /**
     * Is playing
     */
    val isPlaying: Boolean
        get() = task != null

    /**
     * Start scheduler for playing songs if not started
     * @return whether successfully started
     */
    fun start(): Boolean {
        if (task == null && songs.isNotEmpty()) {
            if (!this::song.isInitialized) setSong(nextSongSelector(songs))
            // The period is fixed when scheduling; setSong pauses and restarts, so each song gets
            // its own delay.
            task = plugin.syncRepeating(song.tempoDelay) { playTick() }
            return true
        }
        return false
    }

    /**
     * Pause play tick scheduler
     * @return whether successfully paused
     */
    fun pause(): Boolean {
        task?.apply {
            cancel()
            // Clearing the task lets start schedule again; the return leaves pause, not only the
            // apply block.
            task = null
            return true
        }
        return false
    }

    /**
     * Pause and get next song from [nextSongSelector]
     */
    fun stop() {
        pause()
        if (songs.isNotEmpty()) setSong(nextSongSelector(songs))
    }

    /**
     * Set song by [songs] index, restarting if it was playing
     */
    fun setSong(index: Int) {
        song = songs[index]
        tick = 0
        // Restarts only if it was playing, so a paused player stays paused.
        if (pause()) start()
    }

    private fun playTick() {
        // lastTick is itself played; stop cancels the task, so start reschedules with the next
        // song's tempo.
        if (this.tick > song.lastTick) {
            stop()
            require(start()) { "Failed to start player" }
            return
        }

        // get location if not fixed
        // play to players
        players.forEach {
            val ploc = it.location
            val loc = location ?: ploc
            // player in range
            if (location == null || ploc.canReach(loc, 64.0)) {
                song.playTick(it, loc, this.tick, volume)
            }
        }

        this.tick++
    }

    private object RandomSongSelector : (List<NBSSong>) -> Int {
        override fun invoke(songs: List<NBSSong>): Int {
            // nextInt throws on an empty list; stop only calls the selector when songs is not
            // empty.
            return S724Lib.RANDOM.nextInt(songs.size)
        }
    }

    companion object {
        /**
         * Load NBS songs from directory
         */
        fun loadSongs(dir: Path): List<NBSSong> = Files.walk(dir, FileVisitOption.FOLLOW_LINKS).use { paths -> paths
            .filter { Files.isRegularFile(it) }
            .filter { it.fileName.toString().endsWith(".nbs", true) }
            .map { DataInputStream(Files.newInputStream(it, StandardOpenOption.READ)).use { stream -> NBSSong(stream) } }
            .sorted { o1, o2 -> o1.metaName.compareTo(o2.metaName) }
            .collect(Collectors.toList()) }
    }
}
