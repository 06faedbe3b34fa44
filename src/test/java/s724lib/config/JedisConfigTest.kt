/*
 * Tests JedisConfig against a local Redis server on port 6379 that requires a password.
 * Connections and pools must select the configured database, and a pool must lend maxPoolSize
 * connections at once. verify must reject each bad field with its own message.
 */
package s724lib.config

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.function.ThrowingSupplier
import java.time.Duration

class JedisConfigTest {

    private fun config(address: String = "127.0.0.1", port: Int = 6379, db: Int = 5, maxPoolSize: Int = 12) =
        object : JedisConfig() {
            override val address = address
            override val port = port
            override val password = "s724lib"
            override val db = db
            override val maxPoolSize = maxPoolSize
        }

    @Test
    fun connectionAndPoolUseThePasswordAndDb() {
        // A key built from nanoTime keeps separate runs apart, and the 60 second expiry removes it
        // afterwards.
        val key = "g2:" + System.nanoTime()
        config().newConnection().use { it.setex(key, 60, "Привет") }
        // Database 0 does not see the key written in database 5.
        config(db = 0).newConnection().use { assertEquals(null, it.get(key)) }
        config().newPool().use { pool ->
            assertEquals("Привет", pool.resource.use { it.get(key) })
            // maxTotal is maxPoolSize, so 12 can be borrowed at once.
            val borrowed = assertTimeoutPreemptively(Duration.ofSeconds(5), ThrowingSupplier { (1..12).map { pool.resource } })
            assertEquals(12, pool.numActive)
            borrowed.forEach { it.close() }
        }
    }

    @Test
    fun verifyRejectsBadSettings() {
        fun fails(message: String, c: JedisConfig) =
            assertEquals(message, assertThrows(IllegalArgumentException::class.java) { c.verify() }.message)
        fails("Redis address can't be empty", config(address = ""))
        fails("Redis port should be in range 0..65535", config(port = 65536))
        fails("Redis index can't be negative", config(db = -1))
        // The pool size must be at least 1.
        fails("Max pool size should be positive", config(maxPoolSize = 0))
        config().verify()
    }

}
