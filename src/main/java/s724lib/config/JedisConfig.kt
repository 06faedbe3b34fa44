/*
 * Holds Redis settings supplied by a subclass, checks them with verify, and builds either one
 * connection or a pool from them. Both builders use a 5000 ms timeout, send a password only when
 * it is not blank, and use the database index in db.
 */
package s724lib.config

import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool
import redis.clients.jedis.JedisPoolConfig

abstract class JedisConfig {

    abstract val address: String

    abstract val port: Int

    abstract val password: String

    abstract val db: Int

    abstract val maxPoolSize: Int

    fun verify() {
        if (address.isBlank()) throw IllegalArgumentException("Redis address can't be empty")
        if (port !in 0..65535) throw IllegalArgumentException("Redis port should be in range 0..65535")
        if (db < 0) throw IllegalArgumentException("Redis index can't be negative")

        if (maxPoolSize < 1) throw IllegalArgumentException("Max pool size should be positive")
    }

    fun newConnection(): Jedis {
        val jedis = Jedis(address, port, 5000)
        // If auth or select throws, the catch closes the Jedis before rethrowing, so the caller
        // never receives a half-configured instance.
        try {
            if (password.isNotBlank()) {
                jedis.auth(password)
            }
            // Index 0 is skipped because it is the database Redis uses by default.
            if (db != 0) {
                jedis.select(db)
            }
        } catch (e: Exception) {
            jedis.close()
            throw e
        }
        return jedis
    }

    fun newPool(): JedisPool =
        JedisPool(JedisPoolConfig().apply {
            // maxPoolSize is the most connections the pool opens, below the library default of 8
            // as well as above it.
            maxTotal = maxPoolSize
        }, address, port, 5000, if (password.isBlank()) null else password, db)

}
