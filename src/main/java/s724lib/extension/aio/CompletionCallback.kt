/*
 * Adapts a lambda into a CompletionHandler, passing the result or the exception together with the
 * handler itself, so a callback can resubmit itself.
 */
package s724lib.extension.aio

import java.nio.channels.CompletionHandler

class CompletionCallback<V, A>(private val callback: (V?, Throwable?, A, CompletionCallback<V, A>) -> Unit): CompletionHandler<V, A> {
    override fun completed(result: V, attachment: A) {
        callback(result, null, attachment, this)
    }

    override fun failed(exc: Throwable, attachment: A) {
        callback(null, exc, attachment, this)
    }

    companion object {
        /**
         * Closes the attachment on either outcome.
         */
        val CLOSE = CompletionCallback<Any, AutoCloseable> { _, _, ac, _ ->
            ac.close()
        }
    }
}
