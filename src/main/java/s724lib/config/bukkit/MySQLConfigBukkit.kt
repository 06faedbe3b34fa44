/*
 * Reads MySQL settings from a Bukkit configuration section, with port defaulting to 3306 and
 * password and database to empty, and validates them on construction.
 */
package s724lib.config.bukkit

import org.bukkit.configuration.ConfigurationSection
import s724lib.config.MySQLConfig

class MySQLConfigBukkit(c: ConfigurationSection) : MySQLConfig() {

    override val address = c.getString("address")

    override val port = c.getInt("port", 3306)

    override val username = c.getString("username")

    override val password = c.getString("password", "")

    override val database = c.getString("database", "")

    init {
        verify()
    }

}
