/*
 * Loads MySQL connection settings from a BungeeCord Configuration and validates them once all
 * fields are read.
 */
package s724lib.config.bungee

import net.md_5.bungee.config.Configuration
import s724lib.config.MySQLConfig

class MySQLConfigBungee(c: Configuration) : MySQLConfig() {
    override val address: String = c.getString("address")
    /**
     * A missing port defaults to 3306, and a missing password or database defaults to an empty
     * string.
     */
    override val port: Int = c.getInt("port", 3306)
    override val username: String = c.getString("username")
    override val password: String = c.getString("password", "")
    override val database: String = c.getString("database", "")

    init {
        verify()
    }
}
