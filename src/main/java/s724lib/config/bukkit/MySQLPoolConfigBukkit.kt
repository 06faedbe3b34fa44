/*
 * Builds the pool settings and the MySQL settings from the same section, with a default idle
 * timeout of 60000 ms.
 */
package s724lib.config.bukkit

import org.bukkit.configuration.ConfigurationSection
import s724lib.config.MySQLPoolConfig

class MySQLPoolConfigBukkit(name: String, c: ConfigurationSection) : MySQLPoolConfig(name, MySQLConfigBukkit(c)) {

    /**
     * A missing key makes getInt return 0, which verify rejects.
     */
    override val maxPoolSize = c.getInt("maxPoolSize")

    override val idleTimeout = c.getLong("idleTimeout", 60000L)

    init {
        verify()
    }

}
