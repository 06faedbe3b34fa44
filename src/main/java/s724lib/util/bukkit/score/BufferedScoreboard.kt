/*
 * Shows a sidebar of up to 16 scores to a set of players by sending scoreboard packets through
 * ProtocolLib, switching between two objectives so a new frame is fully built before the old one
 * is removed. The instance packets and the two score packet arrays are changed in place and
 * reused, so they keep the last title and scores, which register resends to late joiners. A player
 * sits in firstSwap until the first update, then in objective1 or objective2, and update swaps
 * these two sets each time. updateNames adds a repeating task that cycles the title; close cancels
 * it and removes every player's objectives.
 */
package s724lib.util.bukkit.score

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.ProtocolLibrary
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.bukkit.scoreboard.DisplaySlot
import s724lib.plugin.bukkit.S724PluginBukkit

open class BufferedScoreboard(initialPlayers: Iterable<Player>? = null) : AutoCloseable {
    companion object {
        private val PM = ProtocolLibrary.getProtocolManager()
        private const val OBJECTIVE1_ID = "bufferedScore1"
        private const val OBJECTIVE2_ID = "bufferedScore2"
        /**
         * Shared prebuilt packets that hold only an objective id, so every instance sends the same
         * ones and uses the same two ids.
         */
        private val PACKET_REMOVE_OBJECTIVE1 = PM
            .createPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE).apply {
                strings.write(0, OBJECTIVE1_ID)
                integers.write(0, 1)
            }
        private val PACKET_REMOVE_OBJECTIVE2 = PM
            .createPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE).apply {
                strings.write(0, OBJECTIVE2_ID)
                integers.write(0, 1)
            }
        private val PACKET_DISPLAY_OBJECTIVE1 = PM
            .createPacket(PacketType.Play.Server.SCOREBOARD_DISPLAY_OBJECTIVE).apply {
                strings.write(0, OBJECTIVE1_ID)
                integers.write(0, 1)
            }
        private val PACKET_DISPLAY_OBJECTIVE2 = PM
            .createPacket(PacketType.Play.Server.SCOREBOARD_DISPLAY_OBJECTIVE).apply {
                strings.write(0, OBJECTIVE2_ID)
                integers.write(0, 1)
            }

        /**
         * Gives earlier entries higher values in the set's iteration order, e.g. {"a","b","c"}
         * gives a=3, b=2, c=1.
         */
        fun enumerate(scores: Set<String>) = scores.mapIndexed { index, score -> score to scores.size - index }.toMap()

        /**
         * Drops any objective that the player's Bukkit scoreboard shows in the sidebar, so only
         * the objectives sent as packets use that slot.
         */
        private fun resetPlayer(player: Player) {
            player.scoreboard.objectives.filter { it.displaySlot == DisplaySlot.SIDEBAR }.forEach {
                it.displaySlot = null
                it.unregister()
            }
        }

        private fun initScore(packet: PacketContainer): PacketContainer {
            packet.scoreboardActions.write(0, EnumWrappers.ScoreboardAction.CHANGE)

            return packet
        }

        /**
         * Writes only the non-null fields and returns the same packet; the slot keeps these
         * values, which register later resends.
         */
        private fun setScore(packet: PacketContainer, objective: String? = null, score: String? = null, value: Int? = null): PacketContainer {
            if (score != null) packet.strings.write(0, score)
            if (objective != null) packet.strings.write(1, objective)
            if (value != null) packet.integers.write(0, value)

            return packet
        }
    }

    private val objectiveCreate1: PacketContainer = PM.createPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE)
    private val objectiveCreate2: PacketContainer = PM.createPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE)
    private val objectiveUpdate1: PacketContainer = PM.createPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE)
    private val objectiveUpdate2: PacketContainer = PM.createPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE)
    /**
     * One reusable score packet per line for each objective id; 16 is also the cap that update
     * checks.
     */
    private val scorePackets1 = Array(16) { initScore(PM.createPacket(PacketType.Play.Server.SCOREBOARD_SCORE)) }
    private val scorePackets2 = Array(16) { initScore(PM.createPacket(PacketType.Play.Server.SCOREBOARD_SCORE)) }
    private val players = HashSet<Player>(100)
    /**
     * Players who currently have the objective with that id; swapObjectives exchanges the
     * references, so the two sets change roles on every update.
     */
    private var objective1 = HashSet<Player>(100)
    private var objective2 = HashSet<Player>(100)
    /**
     * Players registered before any update; they have no objective yet, so update adds them and
     * sends them no removal.
     */
    private val firstSwap = HashSet<Player>(100)
    private var namesTask: BukkitTask? = null
    private var names: Iterable<String>? = null
    private lateinit var namesIterator: Iterator<String>
    /**
     * Number of scores in the last update; zero means nothing has been shown yet.
     */
    private var lastScoresCount = 0

    init {
        initialPlayers?.forEach { register(it) }
        // The create and update packets differ only in the integer at index 0; the title at string
        // index 1 is filled in later by update and updateName.
        objectiveCreate1.strings.write(0, OBJECTIVE1_ID).writeSafely(2, "integer")
        objectiveCreate1.integers.write(0, 0)
        objectiveCreate2.strings.write(0, OBJECTIVE2_ID).writeSafely(2, "integer")
        objectiveCreate2.integers.write(0, 0)
        objectiveUpdate1.strings.write(0, OBJECTIVE1_ID).writeSafely(2, "integer")
        objectiveUpdate1.integers.write(0, 2)
        objectiveUpdate2.strings.write(0, OBJECTIVE2_ID).writeSafely(2, "integer")
        objectiveUpdate2.integers.write(0, 2)
    }

    override fun close() {
        namesTask?.cancel()
        // Copies the set first, because unregister removes from players during the loop.
        players.toList().forEach(this::unregister)
    }

    fun register(player: Player) {
        // Runs even for a player who is already registered, clearing their Bukkit sidebar
        // objectives again.
        resetPlayer(player)

        if (players.add(player)) {
            // A late joiner gets the current frame at once: scorePackets1 still hold the last
            // scores written under OBJECTIVE1_ID, and the next update swaps this player into
            // objective2.
            if (lastScoresCount > 0) {
                objective1.add(player)
                PM.sendServerPacket(player, objectiveCreate1, false)
                repeat(lastScoresCount) { PM.sendServerPacket(player, scorePackets1[it], false) }
                PM.sendServerPacket(player, PACKET_DISPLAY_OBJECTIVE1)
            } else firstSwap.add(player)
        }
    }

    fun unregister(player: Player) {
        // Only the objective the player has now is removed; a firstSwap player has none and gets
        // no packet.
        if (objective1.contains(player)) {
            PM.sendServerPacket(player, PACKET_REMOVE_OBJECTIVE1, false)
            objective1.remove(player)
        }
        if (objective2.contains(player)) {
            PM.sendServerPacket(player, PACKET_REMOVE_OBJECTIVE2, false)
            objective2.remove(player)
        }

        players.remove(player)
        firstSwap.remove(player)
    }

    fun update(name: String?, scores: Map<String, Int>) {
        require((name?.length ?: 0) <= 40) { "Name length should be <= 40" }
        require(scores.isNotEmpty()) { "At least one score should be defined" }
        // Together these allow between 1 and 16 scores.
        require(scores.size <= scorePackets1.size) { "Scores count should be <= ${scorePackets1.size}" }
        require(scores.size <= scorePackets2.size) { "Scores count should be <= ${scorePackets2.size}" }
        // Double buffering: fill the hidden objective, show it, then remove the previously shown one
        swapObjectives()
        // Runs after the swap, so firstSwap players get the objective that is built below.
        firstSwap.forEach { objective1.add(it) }

        // A null name keeps the title from the last update or updateName.
        if (name != null) {
            objectiveCreate1.strings.write(1, name)
            objectiveCreate2.strings.write(1, name)
        }

        // The objective is created anew, since it was removed at the previous swap, so a shorter
        // score list leaves no stale lines.
        objective1.forEach { PM.sendServerPacket(it, objectiveCreate1, false) }
        objective2.forEach { PM.sendServerPacket(it, objectiveCreate2, false) }

        // Both arrays get every entry so the unused one stays current for register; with 3 scores,
        // slots 0..2 are rewritten and later slots keep old data, which lastScoresCount keeps
        // register from sending.
        scores.entries.forEachIndexed { index, (key, value) ->
            val packet1 = setScore(scorePackets1[index], OBJECTIVE1_ID, key, value)

            objective1.forEach { PM.sendServerPacket(it, packet1, false) }

            val packet2 = setScore(scorePackets2[index], OBJECTIVE2_ID, key, value)

            objective2.forEach { PM.sendServerPacket(it, packet2, false) }
        }

        objective1.forEach {
            PM.sendServerPacket(it, PACKET_DISPLAY_OBJECTIVE1, false)

            // firstSwap players had no earlier objective, so no removal is sent to them.
            if (!firstSwap.contains(it)) PM.sendServerPacket(it, PACKET_REMOVE_OBJECTIVE2, false)
        }

        objective2.forEach {
            PM.sendServerPacket(it, PACKET_DISPLAY_OBJECTIVE2, false)

            if (!firstSwap.contains(it)) PM.sendServerPacket(it, PACKET_REMOVE_OBJECTIVE1, false)
        }

        lastScoresCount = scores.size
        // Every firstSwap player is also in players, so this empties firstSwap.
        firstSwap.removeAll(players)
    }

    fun update(name: String?, scores: Set<String>) = update(name, enumerate(scores))

    fun update(plugin: S724PluginBukkit, names: Iterable<String>, scores: Map<String, Int>) {
        // The first name is shown at once; updateNames then finds it unchanged and only starts the
        // cycle.
        update(names.first(), scores)
        updateNames(plugin, names)
    }

    fun update(plugin: S724PluginBukkit, names: Iterable<String>, scores: Set<String>) =
        update(plugin, names, enumerate(scores))

    fun updateName(name: String) {
        require(name.length <= 40) { "Name length should be <= 40" }

        // objectiveCreate1 holds the current title, so a matching name sends nothing.
        val prevName = objectiveCreate1.strings.read(1)

        if (name == prevName) return

        // The create packets are rewritten as well, so the next update and register keep this
        // title.
        objectiveCreate1.strings.write(1, name)
        objectiveUpdate1.strings.write(1, name)
        objective1.forEach { PM.sendServerPacket(it, objectiveUpdate1, false) }
        objectiveCreate2.strings.write(1, name)
        objectiveUpdate2.strings.write(1, name)
        objective2.forEach { PM.sendServerPacket(it, objectiveUpdate2, false) }
    }

    /**
     * names must not be empty, because next() is called on a fresh iterator at once. Any earlier
     * task is cancelled and replaced.
     */
    fun updateNames(plugin: S724PluginBukkit, names: Iterable<String>, interval: Long = 5) {
        this.names = names
        namesIterator = names.iterator()
        updateName(namesIterator.next())
        namesTask?.cancel()
        namesTask = plugin.syncRepeating(interval) {
            // When the iterator runs out a new one is taken, so the titles loop; the second check
            // covers an iterable that yields nothing on a later pass.
            if (!namesIterator.hasNext()) namesIterator = names.iterator()
            if (namesIterator.hasNext()) updateName(namesIterator.next())
        }
    }

    /**
     * Only exchanges the set references; no packets are sent here.
     */
    private fun swapObjectives() {
        val temp = objective1
        objective1 = objective2
        objective2 = temp
    }
}
