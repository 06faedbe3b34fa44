/*
 * Loads Redis connection settings from a BungeeCord Configuration into JedisConfig, where
 * password, db and maxPoolSize have defaults if absent.
 */
package s724lib.config.bungee

import net.md_5.bungee.config.Configuration
import s724lib.config.JedisConfig

class JedisConfigBungee(c: Configuration) : JedisConfig() {
    override val address: String = c.getString("address")
    override val port: Int = c.getInt("port")
    override val password: String = c.getString("password", "")
    override val db: Int = c.getInt("db", 0)
    override val maxPoolSize: Int = c.getInt("maxPoolSize", 2)

    /**
     * Runs after the field initializers above, so verify sees the loaded values.
     */
    init {
        verify()
    }
}
