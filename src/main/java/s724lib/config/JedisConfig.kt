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
        // The third argument is the connect and socket timeout in milliseconds, so 5000 is five
        // seconds.
        val jedis = Jedis(address, port, 5000)
        // A blank password skips AUTH. Database 0 skips SELECT because a new connection already
        // starts there.
        if (password.isNotBlank()) {
            jedis.auth(password)
        }
        if (db != 0) {
            jedis.select(db)
        }
        return jedis
    }

    fun newPool(): JedisPool =
        JedisPool(JedisPoolConfig().apply {
            // This only raises the limit above the library default. With a default of 8,
            // maxPoolSize 2 keeps 8 and maxPoolSize 20 gives 20.
            maxTotal = maxTotal.coerceAtLeast(maxPoolSize)
        }, address, port, 5000, if (password.isBlank()) null else password, db)

}
