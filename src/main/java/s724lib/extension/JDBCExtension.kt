/*
 * Extension functions that run parameterized JDBC statements. Each one binds its varargs by
 * position through setObjects, executes the statement, and closes the statement and result set
 * with use. The update helpers return or check the affected row count. The query helpers pass the
 * ResultSet to a callback either once or once per row. jdbcHandle wraps a unit of work: on
 * SQLException it rolls back if auto-commit is off, and it always closes the connection.
 */
package s724lib.extension

import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Statement

fun PreparedStatement.setObjects(vararg args: Any) {
    // JDBC parameter indexes start at 1, so args[0] binds to parameter 1, args[1] to parameter 2,
    // and so on.
    args.forEachIndexed { i, a -> this.setObject(i + 1, a) }
}

fun Connection.insertPreparedWithID(sql: String, vararg args: Any): Int {
    return this.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS).use { stmt ->
        stmt.setObjects(*args)
        // A count of zero means no row was inserted, so there would be no generated key to read;
        // the function throws instead.
        if (stmt.executeUpdate() < 1) {
            throw IllegalArgumentException("Nothing applied: $sql")
        }
        stmt.generatedKeys.use { rs ->
            rs.next()
            // Reads the first column of the first generated-key row as an Int.
            rs.getInt(1)
        }
    }
}

/**
 * Returns the affected row count without checking it; updatePrepared adds its non-zero check on
 * top of this.
 */
fun Connection.updatePreparedBlind(sql: String, vararg args: Any): Int {
    return this.prepareStatement(sql).use { stmt ->
        stmt.setObjects(*args)
        stmt.executeUpdate()
    }
}

fun Connection.updatePrepared(sql: String, vararg args: Any) {
    if (updatePreparedBlind(sql, *args) < 1) {
        throw IllegalArgumentException("Nothing applied: $sql")
    }
}

/**
 * The callback gets the ResultSet before its first row and must advance it itself. The set is
 * closed once the callback returns, so R must not keep a reference to it.
 */
fun <R> Connection.queryPrepared(sql: String, vararg args: Any, callback: (ResultSet) -> R): R {
    return this.prepareStatement(sql).use { stmt ->
        stmt.setObjects(*args)
        stmt.executeQuery().use { rs ->
            callback(rs)
        }
    }
}

fun <R : Any> Connection.queryPreparedCollect(sql: String, vararg args: Any, callback: (ResultSet) -> R): List<R> {
    val target = ArrayList<R>(16)
    this.prepareStatement(sql).use { stmt ->
        stmt.setObjects(*args)
        stmt.executeQuery().use { rs ->
            while (rs.next()) {
                target.add(callback(rs))
            }
        }
    }
    return target
}

/**
 * Uses the same loop as the list variant but adds to a collection the caller supplies, so a Set
 * drops rows its own equality treats as duplicates. The same collection is returned.
 */
fun <C: MutableCollection<R>, R : Any> Connection.queryPreparedCollect(target: C, sql: String, vararg args: Any, callback: (ResultSet) -> R): C {
    this.prepareStatement(sql).use { stmt ->
        stmt.setObjects(*args)
        stmt.executeQuery().use { rs ->
            while (rs.next()) {
                target.add(callback(rs))
            }
        }
    }
    return target
}

fun <R : Any> Connection.queryPreparedEach(sql: String, vararg args: Any, callback: (ResultSet) -> R) {
    this.prepareStatement(sql).use { stmt ->
        stmt.setObjects(*args)
        stmt.executeQuery().use { rs ->
            while (rs.next()) {
                callback(rs)
            }
        }
    }
}

/**
 * Only the first row is mapped and any further rows are ignored; an empty result gives null.
 */
fun <R : Any> Connection.queryPreparedSingle(sql: String, vararg args: Any, callback: (ResultSet) -> R): R? {
    return this.prepareStatement(sql).use { stmt ->
        stmt.setObjects(*args)
        stmt.executeQuery().use { rs ->
            if (rs.next()) callback(rs) else null
        }
    }
}

fun <R> jdbcHandle(c: Connection, callable: (Connection) -> R): R {
    return try {
        callable(c)
    } catch (t: SQLException) {
        try {
            // A rollback only applies to a manual transaction; with auto-commit on, each statement
            // has already been committed.
            if (!c.autoCommit) {
                c.rollback()
            }
        } catch (t1: SQLException) {
            // rollback failure is ignored; the original exception is rethrown
        }
        throw t
    } finally {
        // The connection is closed on success and on failure alike, so callers must not use c
        // after this returns.
        c.close()
    }
}
