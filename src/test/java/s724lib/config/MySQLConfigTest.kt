/*
 * Tests the generic MySQL config built from a map. A pool made from it reaches a local MySQL
 * server, and the constructors reject bad settings with specific messages. Map values may be
 * strings or numbers, as the port and idle timeout overrides show.
 */
package s724lib.config

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import s724lib.config.generic.MySQLConfigGeneric
import s724lib.config.generic.MySQLPoolConfigGeneric

class MySQLConfigTest {

    private val db = mapOf("address" to "127.0.0.1", "username" to "s724lib", "password" to "s724lib",
        "database" to "s724lib_test", "maxPoolSize" to "2")

    // No port in the map, so this reaches the server on 3306.
    @Test
    fun poolFromMapRoundTripsCyrillic() {
        // The map has no idle timeout, so the default of 60000 ms applies.
        MySQLPoolConfigGeneric("g1", db).newPool().use { pool ->
            assertEquals(60000L, pool.idleTimeout)
            pool.connection.use { c ->
                c.createStatement().use {
                    // A temporary utf8mb4 table exists only on this connection, so nothing is left
                    // behind and the Cyrillic text can round-trip.
                    it.execute("CREATE TEMPORARY TABLE g1_text (t VARCHAR(64)) CHARACTER SET utf8mb4")
                }
                c.prepareStatement("INSERT INTO g1_text VALUES (?)").use { it.setString(1, "Привет, мир"); it.executeUpdate() }
                c.prepareStatement("SELECT t FROM g1_text").use { stmt ->
                    val rs = stmt.executeQuery()
                    rs.next()
                    assertEquals("Привет, мир", rs.getString(1))
                }
            }
        }
    }

    @Test
    fun verifyRejectsBadSettings() {
        fun fails(message: String, vararg change: Pair<String, Any>) {
            // db + change replaces one key of the valid map, so each call tests a single bad
            // setting. The check runs inside the constructor.
            val e = assertThrows(IllegalArgumentException::class.java) { MySQLPoolConfigGeneric("g1", db + change) }
            assertEquals(message, e.message)
        }
        // A blank address counts as empty.
        fails("MySQL address can't be empty", "address" to " ")
        fails("MySQL username can't be empty", "username" to "")
        fails("MySQL port should be in range 0..65535", "port" to 65536)
        fails("Max pool size can't be negative", "maxPoolSize" to 0)
        fails("Pool idle timeout should be >= 10000", "idleTimeout" to 9999)
        // Password and database may be left out.
        MySQLConfigGeneric(db - "password" - "database")
    }

}
