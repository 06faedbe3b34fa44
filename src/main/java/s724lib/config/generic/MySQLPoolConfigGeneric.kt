/*
 * Builds a named MySQL pool config from one map that supplies both the connection keys, through
 * MySQLConfigGeneric, and the pool keys.
 */
package s724lib.config.generic

import s724lib.config.MySQLPoolConfig
import s724lib.extension.convertToInt
import s724lib.extension.convertToLong

class MySQLPoolConfigGeneric(name: String, c: Map<*, *>) : MySQLPoolConfig(name, MySQLConfigGeneric(c)) {
    override val maxPoolSize: Int = c["maxPoolSize"].convertToInt()

    /**
     * A missing idleTimeout falls back to 60000.
     */
    override val idleTimeout: Long = c["idleTimeout"]?.convertToLong() ?: 60000L

    init {
        verify()
    }
}
