/*
 * Reads Redis settings from a Bukkit configuration section, with defaults of empty password, db 0
 * and pool size 2, and validates them as soon as the object is built.
 */
package s724lib.config.bukkit

import org.bukkit.configuration.ConfigurationSection
import s724lib.config.JedisConfig

class JedisConfigBukkit(c: ConfigurationSection) : JedisConfig() {

    override val address = c.getString("address")

    override val port = c.getInt("port")

    override val password = c.getString("password", "")

    override val db = c.getInt("db", 0)

    override val maxPoolSize = c.getInt("maxPoolSize", 2)

    init {
        verify()
    }

}
