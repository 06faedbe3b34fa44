/*
 * Builds MySQL connection settings from an untyped map, converting each value and validating them
 * in init.
 */
package s724lib.config.generic

import s724lib.config.MySQLConfig
import s724lib.extension.convertToInt
import s724lib.extension.convertToString

class MySQLConfigGeneric(c: Map<*, *>) : MySQLConfig() {
    override val address: String = c["address"].convertToString()
    /**
     * Only absent (null) entries take the defaults: port 3306, and an empty password and database.
     */
    override val port: Int = c["port"]?.convertToInt() ?: 3306
    override val username: String = c["username"].convertToString()
    override val password: String = c["password"]?.convertToString() ?: ""
    override val database: String = c["database"]?.convertToString() ?: ""

    init {
        verify()
    }
}
