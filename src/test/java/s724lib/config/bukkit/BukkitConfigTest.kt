/*
 * Loads YAML text into a YamlConfiguration and checks the Bukkit config readers built on its
 * sections. The Redis and MySQL pool readers fill unset keys with defaults and reject bad values
 * with fixed messages. A message config subclass resolves colour-coded templates with
 * placeholders, and reads string lists through property delegates.
 */
package s724lib.config.bukkit

import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import s724lib.extension.bukkit.fails
import s724lib.extension.bukkit.keys

class BukkitConfigTest {
    private fun yaml(text: String) = YamlConfiguration().apply { loadFromString(text) }

    @Test
    fun readersTakeDefaultsAndVerify() {
        val c = yaml("mysql: {address: 127.0.0.1, username: s724lib, maxPoolSize: 3}\nredis: {address: 127.0.0.1}")
        val redis = JedisConfigBukkit(c.getConfigurationSection("redis"))
        // Only the address is set for Redis, so port, password, db and maxPoolSize come out as 0,
        // empty, 0 and 2.
        assertEquals(listOf<Any>(0, "", 0, 2), redis.run { listOf(port, password, db, maxPoolSize) })
        val pool = MySQLPoolConfigBukkit("p", c.getConfigurationSection("mysql"))
        assertEquals(listOf<Any>(3306, "", "", 3, 60000L), pool.run { listOf(mysqlConfig.port, mysqlConfig.password, mysqlConfig.database, maxPoolSize, idleTimeout) })
        // Each builder breaks one check: a negative db, a blank address, and a pool section with
        // no maxPoolSize key, which fails the negative-size check.
        mapOf(
            "Redis index can't be negative" to { JedisConfigBukkit(yaml("address: a\ndb: -1")) },
            "MySQL address can't be empty" to { MySQLConfigBukkit(yaml("address: ' '\nusername: u")) },
            "Max pool size can't be negative" to { MySQLPoolConfigBukkit("p", yaml("address: a\nusername: u")) },
        ).forEach { (message, make) -> fails(message) { make() } }
    }

    @Test
    fun messagesAndSections() {
        val c = yaml("messages:\n  hello: '&aHi %who%'\n  lines: ['&bA', B]\n  empty: []")
        val messages = object : MessageConfigBukkit(c.getConfigurationSection("messages")) {
            val lines by asStringList
            val empty by asStringList
            val missing by asString
        }
        assertEquals("§aHi Ann", messages["hello"]("who" to "Ann"))
        assertEquals(listOf("&bA", "B"), messages.lines)
        // An empty list is reported as unknown, the same as a key that is not there at all.
        fails("Unknown message: empty") { messages.empty }
        fails("Unknown message: missing") { messages.missing }
        // keys keeps the order the YAML text gives.
        assertEquals(listOf("hello", "lines", "empty"), c.getConfigurationSection("messages").keys.toList())
    }
}
