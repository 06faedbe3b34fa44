/*
 * Builds a named MySQL pool config whose connection settings MySQLConfigBungee reads from the same
 * Configuration section as the pool values.
 */
package s724lib.config.bungee

import net.md_5.bungee.config.Configuration
import s724lib.config.MySQLPoolConfig

class MySQLPoolConfigBungee(name: String, c: Configuration) : MySQLPoolConfig(name, MySQLConfigBungee(c)) {
    override val maxPoolSize: Int = c.getInt("maxPoolSize")

    /**
     * idleTimeout defaults to 60000 when absent, while maxPoolSize has no default.
     */
    override val idleTimeout: Long = c.getLong("idleTimeout", 60000L)

    init {
        verify()
    }
}
