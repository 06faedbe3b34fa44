/*
 * Runs the JDBC helper extensions against a MySQL data source. Each helper test makes a temporary
 * table on one connection and calls the prepared-statement helpers with that connection as
 * receiver. pooled wraps a raw connection so that close only marks it closed, letting a test
 * inspect what jdbcHandle left on the underlying connection, as a pool would hand it to its next
 * user.
 */
package s724lib.extension

import java.lang.reflect.Proxy
import java.sql.Connection
import java.sql.SQLException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import s724lib.config.generic.MySQLConfigGeneric

/** A pooled connection over [raw]: close() gives it back with its transaction as it is, and later calls fail. */
fun pooled(raw: Connection): Connection {
    // Shared by every call through this proxy; once set, every method except close fails.
    var closed = false
    // Every Connection method goes through this handler; args is null for methods without
    // parameters, so it is spread with orEmpty.
    return Proxy.newProxyInstance(Connection::class.java.classLoader, arrayOf(Connection::class.java)) { _, method, args ->
        when {
            // close never reaches raw, so an open transaction stays as it is, and repeated close
            // calls are accepted.
            method.name == "close" -> { closed = true; null }
            closed -> throw SQLException("Connection is closed")
            else -> method.invoke(raw, *args.orEmpty())
        }
    } as Connection
}

class JDBCExtensionTest {

    private val ds = MySQLConfigGeneric(mapOf("address" to "127.0.0.1", "username" to "s724lib",
        "password" to "s724lib", "database" to "s724lib_test")).newDataSource()

    /**
     * A temporary table lives only as long as its connection, so each test gets a fresh g4 whose
     * ids start at 1.
     */
    private fun <R> withTable(block: Connection.() -> R): R = ds.connection.use { c ->
        c.updatePreparedBlind("CREATE TEMPORARY TABLE g4 (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(16))")
        c.block()
    }

    @Test
    fun helpersWriteAndReadRows() = withTable {
        assertEquals(1, insertPreparedWithID("INSERT INTO g4 (name) VALUES (?)", "ann"))
        assertEquals(2, insertPreparedWithID("INSERT INTO g4 (name) VALUES (?)", "bob"))
        updatePrepared("UPDATE g4 SET name = ? WHERE id = ?", "ben", 2)
        assertEquals(listOf("ann", "ben"), queryPreparedCollect("SELECT name FROM g4 ORDER BY id") { it.getString(1) })
        // This overload fills the given collection, here a HashSet, rather than a new list.
        assertEquals(setOf(1, 2), queryPreparedCollect(HashSet(), "SELECT id FROM g4 WHERE id > ?", 0) { it.getInt(1) })
        assertEquals("ben", queryPreparedSingle("SELECT name FROM g4 WHERE id = ?", 2) { it.getString(1) })
        val seen = ArrayList<String>()
        queryPreparedEach("SELECT name FROM g4 ORDER BY id DESC") { seen.add(it.getString(1)) }
        assertEquals(listOf("ben", "ann"), seen)
        // queryPrepared hands over the ResultSet itself, so the block must call next before
        // reading.
        assertEquals(2, queryPrepared("SELECT COUNT(*) FROM g4") { it.next(); it.getInt(1) })
    }

    @Test
    fun nothingAppliedAndNoRow() = withTable {
        val update = "UPDATE g4 SET name = ? WHERE id = ?"
        // updatePrepared demands at least one changed row and names the statement in its message;
        // updatePreparedBlind just returns the count, 0 here.
        assertEquals("Nothing applied: $update",
            assertThrows(IllegalArgumentException::class.java) { updatePrepared(update, "x", 9) }.message)
        assertEquals(0, updatePreparedBlind(update, "x", 9))
        // An insert that adds no rows yields no generated id and is rejected.
        assertThrows(IllegalArgumentException::class.java) {
            insertPreparedWithID("INSERT INTO g4 (name) SELECT name FROM g4 WHERE id = ?", 9)
        }
        // No matching row gives null rather than an exception.
        assertNull(queryPreparedSingle("SELECT name FROM g4 WHERE id = ?", 9) { it.getString(1) })
    }

    @Test
    fun jdbcHandleRollsBackWithoutAutoCommit() {
        // A permanent InnoDB table, because the rollback checked here needs a transactional engine
        // and is read back on a new connection.
        ds.connection.use { it.updatePreparedBlind("CREATE TABLE IF NOT EXISTS g4_handle (n INT) ENGINE=InnoDB") }
        ds.connection.use { it.updatePreparedBlind("DELETE FROM g4_handle") }
        // With auto-commit off, jdbcHandle must roll back the first insert when the second fails;
        // with it on, the first insert is already committed and stays.
        for (autoCommit in listOf(false, true)) {
            val raw = ds.connection
            assertThrows(SQLException::class.java) {
                jdbcHandle(pooled(raw)) { c ->
                    c.autoCommit = autoCommit
                    c.updatePrepared("INSERT INTO g4_handle VALUES (1)")
                    c.updatePrepared("INSERT INTO no_such_table VALUES (1)")
                }
            }
            // The pool's next user commits its own work.
            raw.use { if (!autoCommit) it.commit() }
        }
        // Only the insert made with auto-commit on stays.
        assertEquals(1, ds.connection.use { c -> c.queryPrepared("SELECT COUNT(*) FROM g4_handle") { it.next(); it.getInt(1) } })
    }

}
