/*
 * Extension functions that run a task on an Executor or ScheduledExecutorService, either once,
 * after a delay or repeatedly with a fixed delay, and report the outcome to an optional callback.
 * Every variant ends up in asyncDo on the worker thread. asyncDo logs any throwable through
 * caller.log and passes either the result or an Exception to caller.invokeAsyncCallback. The Jedis
 * variants borrow a resource from the pool for the callable, and the JDBC variants hand
 * ds.connection to jdbcHandle. The overloads without a callback forward null.
 */
package s724lib.extension

import java.sql.Connection
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.logging.Level

import javax.sql.DataSource

import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool

import s724lib.plugin.S724Plugin

// Excutorに後付け

/**
 * Excecutorからバックグラウンドスレッドで処理を行い、終了時にコールバックを実行する。
 * JavaのExecutor#executeと異なり、呼び出し元に例外は伝播しませんので、コールバックとしてExceptionを受け取ってください。
 */
@Suppress("NAME_SHADOWING")
fun <R> Executor.async(caller: S724Plugin, callable: () -> R, callback: ((R?, Exception?) -> Unit)? = null){
    // execute returns nothing, so the caller gets no handle to cancel or wait on; the outcome
    // arrives only through the log and the callback.
    execute { asyncDo(caller, callable, callback) }
}

fun <R> ScheduledExecutorService.asyncDelayed(caller: S724Plugin, delay: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)? = null): ScheduledFuture<*> {
    // The Duration is cut to whole milliseconds, so a delay of 1500 microseconds is scheduled as 1
    // ms and anything under 1 ms becomes 0.
    return schedule( {asyncDo(caller, callable, callback)}, delay.toMillis(), TimeUnit.MILLISECONDS)
}
fun <R> ScheduledExecutorService.asyncRepeating(caller: S724Plugin, delay: Duration, period: Duration, callable: () -> R, callback:  ((R?, Exception?) -> Unit)? = null): ScheduledFuture<*> {
    // With fixed delay, the period runs from the end of one run to the start of the next, so a
    // slow callable pushes later runs back. asyncDo catches whatever the callable throws, so a
    // failing callable does not end the repetition.
    return scheduleWithFixedDelay({asyncDo(caller, callable, callback)}, delay.toMillis(), period.toMillis(), TimeUnit.MILLISECONDS )
}
fun <R> ScheduledExecutorService.asyncRepeating(caller: S724Plugin, period: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)? = null): ScheduledFuture<*> {
    // The period doubles as the initial delay: with a period of 5 seconds, the first run starts
    // after 5 seconds, not at once.
    return asyncRepeating(caller, period, period, callable, callback)
}

// 別名関数のオーバーロードバージョン
fun <R> Executor.async(caller: S724Plugin, callable: () -> R) = async(caller, callable, null) // null指定なのはコールバック付きのオーバーロードに解決させるため
fun <R> ScheduledExecutorService.asyncDelayed(caller: S724Plugin, delay: Duration, callable: () -> R) = asyncDelayed(caller, delay, callable, null)
fun <R> ScheduledExecutorService.asyncRepeating(caller: S724Plugin, delay: Duration, period: Duration, callable: () -> R) = asyncRepeating(caller, delay, period, callable, null)
fun <R> ScheduledExecutorService.asyncRepeating(caller: S724Plugin, period: Duration, callable: () -> R) = asyncRepeating(caller, period, callable, null)

// JedisPool/JDBCに対するバージョン
fun <R> Executor.asyncJedis(caller: S724Plugin, pool: JedisPool, callable: (Jedis) -> R, callback: ((R?, Exception?) -> Unit)? = null){
    // use closes the borrowed Jedis when the callable returns or throws, so the resource goes back
    // to the pool in both cases.
    async(caller, {pool.resource.use(callable)}, callback)
}

fun <R> ScheduledExecutorService.asyncJedisDelayed(caller: S724Plugin, delay: Duration, pool: JedisPool, callable: (Jedis) -> R, callback: ((R?, Exception?) -> Unit)? = null) = asyncDelayed(caller, delay,  {pool.resource.use(callable)}, callback)
fun <R> ScheduledExecutorService.asyncJedisRepeating(caller: S724Plugin, delay: Duration, period: Duration, pool: JedisPool, callable: (Jedis) -> R, callback: ((R?, Exception?) -> Unit)? = null) = asyncRepeating(caller, delay, period, {pool.resource.use(callable)}, callback)
fun <R> ScheduledExecutorService.asyncJedisRepeating(caller: S724Plugin, period: Duration, pool: JedisPool, callable: (Jedis) -> R, callback: ((R?, Exception?) ->  Unit)? = null) = asyncRepeating(caller, period, {pool.resource.use(callable)}, callback)

fun <R> Executor.asyncJDBC(caller: S724Plugin, ds: DataSource, callable: (Connection) -> R, callback: ((R?, Exception?) -> Unit)? = null){
    // The connection is taken before jdbcHandle's try, so a failed getConnection goes straight to
    // asyncDo with no rollback attempted.
    async(caller, { jdbcHandle(ds.connection, callable) }, callback)
}

fun <R> ScheduledExecutorService.asyncJDBCDelayed(caller: S724Plugin, delay: Duration, ds: DataSource, callable: (Connection) -> R, callback: ((R?, Exception?) -> Unit)? = null) = asyncDelayed(caller, delay, { jdbcHandle(ds.connection, callable) }, callback)
fun <R> ScheduledExecutorService.asyncJDBCRepeating(caller: S724Plugin, delay: Duration, period: Duration, ds: DataSource, callable: (Connection) -> R, callback: ((R?, Exception?) -> Unit)? = null) = asyncRepeating(caller, delay, period, { jdbcHandle(ds.connection, callable) }, callback)
/**
 * The single Duration, here named delay, serves as both initial delay and period, matching the
 * period-only asyncRepeating overload.
 */
fun <R> ScheduledExecutorService.asyncJDBCRepeating(caller: S724Plugin, delay: Duration, ds: DataSource, callable: (Connection) -> R, callback: ((R?, Exception?) ->  Unit)? = null) = asyncJDBCRepeating(caller, delay, delay, ds, callable, callback)

fun <R> Executor.asyncJedis(caller: S724Plugin, pool: JedisPool, callable: (Jedis) -> R) = asyncJedis(caller, pool, callable, null)
fun <R> ScheduledExecutorService.asyncJedisDelayed(caller: S724Plugin, delay: Duration, pool: JedisPool, callable: (Jedis) -> R) = asyncJedisDelayed(caller, delay, pool, callable, null)
fun <R> ScheduledExecutorService.asyncJedisRepeating(caller: S724Plugin, delay: Duration, period: Duration, pool: JedisPool, callable: (Jedis) -> R) = asyncJedisRepeating(caller, delay, period, pool, callable, null)
fun <R> ScheduledExecutorService.asyncJedisRepeating(caller: S724Plugin, period: Duration, pool: JedisPool, callable: (Jedis) -> R) = asyncJedisRepeating(caller, period, pool, callable, null)

fun <R> Executor.asyncJDBC(caller: S724Plugin, ds: DataSource, callable: (Connection) -> R) = asyncJDBC(caller, ds, callable, null)
fun <R> ScheduledExecutorService.asyncJDBCDelayed(caller: S724Plugin, delay: Duration, ds: DataSource, callable: (Connection) -> R) = asyncJDBCDelayed(caller, delay, ds, callable, null)
fun <R> ScheduledExecutorService.asyncJDBCRepeating(caller: S724Plugin, delay: Duration, period: Duration, ds: DataSource, callable: (Connection) -> R) = asyncJDBCRepeating(caller, delay, period, ds, callable, null)
fun <R> ScheduledExecutorService.asyncJDBCRepeating(caller: S724Plugin, period: Duration, ds: DataSource, callable: (Connection) -> R) = asyncJDBCRepeating(caller, period, ds, callable, null)



// 上記内部処理
fun <R> asyncDo(caller: S724Plugin, callable: () -> R, callback: ((R?, Exception?) -> Unit)?) {
    // result is assigned only inside the try; the catch branch returns, so the read on the success
    // path always sees an assigned value.
    val result: R
    try {
        result = callable()
    } catch (exc: Throwable) {
        // Callable自体がプログラム上のバグで例外を投げた場合それを投げても基本他のところで握りつぶされると思うのでログに出力しておく
        caller.log.log(Level.SEVERE, "Exception occurred in async task", exc)
        // A Throwable that is not an Exception, such as an Error, is wrapped in a new Exception
        // with it as cause, because the callback accepts only Exception; the result argument is
        // null.
        if (callback != null) caller.invokeAsyncCallback(callback, null, if (exc is Exception) exc else Exception(exc))
        return
    }

    // On success the exception argument is null. The result can itself be null when R is nullable,
    // so the callback must test the exception, not the result, to tell success from failure.
    if (callback != null) caller.invokeAsyncCallback(callback, result, null)
}
