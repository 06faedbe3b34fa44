/*
 * Wraps a MySQLConfig data source in a named HikariCP pool whose size and idle timeout come from a
 * subclass. With minimumIdle at 0, idle connections can be retired after idleTimeout milliseconds.
 */
package s724lib.config

import com.zaxxer.hikari.HikariDataSource

abstract class MySQLPoolConfig(val name: String, val mysqlConfig: MySQLConfig) {

    abstract val maxPoolSize: Int

    abstract val idleTimeout: Long

    fun verify() {
        // Both zero and negative sizes fail this check.
        if (maxPoolSize < 1) throw IllegalArgumentException("Max pool size can't be negative")
        if (idleTimeout < 10000L) throw IllegalArgumentException("Pool idle timeout should be >= 10000")
    }

    fun newPool(): HikariDataSource {
        val dataSource = HikariDataSource()
        dataSource.dataSource = mysqlConfig.newDataSource()
        dataSource.minimumIdle = 0
        dataSource.maximumPoolSize = maxPoolSize
        dataSource.idleTimeout = idleTimeout
        dataSource.poolName = name
        return dataSource
    }

}
