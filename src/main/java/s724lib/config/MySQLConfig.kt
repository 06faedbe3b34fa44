/*
 * Holds MySQL settings supplied by a subclass, checks them with verify, and turns them into a
 * MySQL Connector/J data source. Each newDataSource call builds a fresh source, and a blank
 * password or database is left unset instead of being set to an empty string.
 */
package s724lib.config

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource

abstract class MySQLConfig {

    abstract val address: String

    abstract val port: Int

    abstract val username: String

    abstract val password: String

    abstract val database: String

    /**
     * Only address, port and username are checked, so an empty password or database passes.
     */
    fun verify() {
        if (address.isBlank()) throw IllegalArgumentException("MySQL address can't be empty")
        if (port !in 0..65535) throw IllegalArgumentException("MySQL port should be in range 0..65535")
        if (username.isBlank()) throw IllegalArgumentException("MySQL username can't be empty")
    }

    fun newDataSource(): MysqlDataSource {
        val dataSource = MysqlDataSource()

        dataSource.setUseUnicode(true)
        dataSource.setEncoding("UTF-8")

        dataSource.setServerName(address)
        dataSource.setPortNumber(port)

        dataSource.user = username
        if (password.isNotBlank()) {
            dataSource.setPassword(password)
        }
        if (database.isNotBlank()) {
            dataSource.databaseName = database
        }

        // Prepared statements are cached on both client and server, at most 250 per connection and
        // only for SQL up to 2048 characters long.
        dataSource.setPrepStmtCacheSize(250)
        dataSource.setPrepStmtCacheSqlLimit(2048)
        dataSource.setCachePrepStmts(true)
        dataSource.setUseServerPrepStmts(true)
        dataSource.setCacheServerConfiguration(true)
        dataSource.setUseLocalSessionState(true)
        // Batched inserts are sent as multi-row statements.
        dataSource.setRewriteBatchedStatements(true)
        dataSource.setMaintainTimeStats(false)
        dataSource.setUseUnbufferedInput(false)
        dataSource.setUseReadAheadInput(false)

        return dataSource
    }

}
