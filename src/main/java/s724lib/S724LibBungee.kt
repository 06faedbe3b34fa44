/*
 * Mirrors the Bukkit plugin on the proxy: it exposes itself as the library and builds a Bungee
 * messenger and a DB queue config from the "dbQueue" section. It applies the same threshold rules
 * and has no scoreboard handling.
 */
package s724lib

import java.time.Duration

import s724lib.extension.parseDuration
import s724lib.extension.ulazy
import s724lib.plugin.bungee.S724PluginBungee
import s724lib.util.DBQueueConfig
import s724lib.util.bungee.BungeeMessengerBungee

class S724LibBungee : S724PluginBungee(), S724Lib {
    override val lib: S724LibBungee get() = this

    val messenger by ulazy { BungeeMessengerBungee(this) }

    /**
     * Unlike the Bukkit side, the version is read lazily, so a non-numeric version fails on first
     * read.
     */
    override val version by ulazy { description.version.toLong() }

    override val dbQueueConfig: DBQueueConfig by ulazy {
        val section = config.getSection("dbQueue")
        object : DBQueueConfig {
            override val flushPeriod: Duration = parseDuration(section.getString("flushPeriod"))
            override val thresholdLower: Int = section.getInt("thresholdLower")
            override val thresholdUpper: Int = section.getInt("thresholdUpper")

            // Same rule as on Bukkit: lower ≥ 1 and upper > lower, checked when onEnable0 first
            // touches it.
            init{
                if(thresholdLower < 1) throw IllegalArgumentException("DB Queue lower threshold should be at least 1")
                if(thresholdUpper <= thresholdLower) throw IllegalArgumentException("DB Queue upper threshold should be larger than lower threshold")
            }
        }
    }

    override fun onEnable0() {
        // Touch the lazy messenger so it is created on enable, and dbQueue so config.yml is copied
        // out and read
        messenger
        dbQueueConfig
    }
}
