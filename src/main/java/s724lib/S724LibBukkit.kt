/*
 * Exposes the Bukkit plugin as the shared library instance, lazily building a Bungee messenger and
 * a validated DB queue config from the "dbQueue" section, both forced during enable. Scoreboard
 * control is opt-in: once enableScoreboardControl runs, the scoreboard command is replaced and the
 * main scoreboard is emptied. The join listener then reads that shared flag and puts each joining
 * player back on the main scoreboard.
 */
package s724lib

import java.time.Duration

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent

import s724lib.extension.parseDuration
import s724lib.extension.ulazy
import s724lib.plugin.bukkit.DisabledCommand
import s724lib.plugin.bukkit.S724PluginBukkit
import s724lib.util.DBQueueConfig
import s724lib.util.bukkit.BungeeMessengerBukkit

class S724LibBukkit : S724PluginBukkit(),S724Lib,Listener{
    override val lib:S724LibBukkit get() = this

    val messenger by ulazy { BungeeMessengerBukkit(this) }

    /**
     * Parsed eagerly at construction, so a version such as "1.2" throws instead of yielding a
     * number; "3" gives 3.
     */
    override val version = description.version.toLong()

    override val dbQueueConfig: DBQueueConfig by ulazy {
        val section = config.getConfigurationSection("dbQueue")
        object : DBQueueConfig {
            override val flushPeriod: Duration = parseDuration(section.getString("flushPeriod"))
            override val thresholdLower: Int = section.getInt("thresholdLower")
            override val thresholdUpper: Int = section.getInt("thresholdUpper")

            // Lower must be at least 1 and upper strictly larger: lower 5 with upper 5 fails,
            // upper 6 passes; failures surface on first access, i.e. in onEnable0.
            init{
                if(thresholdLower < 1) throw IllegalArgumentException("DB Queue lower threshold should be at least 1")
                if(thresholdUpper <= thresholdLower) throw IllegalArgumentException("DB Queue upper threshold should be larger than lower threshold")
            }
        }
    }

    override fun onEnable0() {
        // Touch the lazy config and messenger so they are read and created on enable
        dbQueueConfig
        messenger
    }
    private var scoreboardControlEnabled = false

    fun enableScoreboardControl() {
        // Guard makes repeat calls no-ops, so teams and objectives are cleared only once.
        if (scoreboardControlEnabled) return
        registerCommand("scoreboard", DisabledCommand)

        val board = server.scoreboardManager.mainScoreboard
        board.teams.forEach { it.unregister() }
        board.objectives.forEach { it.unregister() }

        scoreboardControlEnabled = true
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun join(event: PlayerJoinEvent) {
        val p = event.player
        if (scoreboardControlEnabled) {
            p.scoreboard = server.scoreboardManager.mainScoreboard
            // Passing null restores the player's default list name.
            p.setPlayerListName(null)
        }
    }
}
