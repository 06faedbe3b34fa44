/*
 * Fills or drains a whole ByteBuffer over an asynchronous channel by issuing the next read or
 * write from inside the completion callback until the buffer has no bytes remaining. Each step
 * passes its own callback (self) back to the channel, so one CompletionCallback drives every step.
 * The caller's handler is called when the buffer is done or on the first failure, which can be the
 * channel's error, an EOFException on a non-positive read, or an IOException on a non-positive
 * write.
 */
package s724lib.extension.aio

import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.AsynchronousByteChannel
import java.nio.channels.AsynchronousSocketChannel
import java.nio.channels.CompletionHandler
import java.time.Duration
import java.util.concurrent.TimeUnit

fun <A> AsynchronousByteChannel.readFully(dst: ByteBuffer, attachment: A, handler: CompletionHandler<ByteBuffer, A>) {
    this.read(dst, null, CompletionCallback<Int, Void?> { read, exc, _, self ->
        if (exc != null) {
            handler.failed(exc, attachment)
            return@CompletionCallback
        }
        // A read of -1 marks end of stream and a read of 0 makes no progress; both fail here
        // instead of reissuing forever.
        if ((read == null) || (read <= 0)) {
            handler.failed(EOFException("End of stream"), attachment)
            return@CompletionCallback
        }
        // A partial read leaves dst positioned after the new bytes, so the next read keeps filling
        // where this one stopped.
        if (dst.hasRemaining()) {
            this.read(dst, null, self)
            return@CompletionCallback
        }
        handler.completed(dst, attachment)
    })
}
fun <A> AsynchronousByteChannel.writeFully(src: ByteBuffer, attachment: A, handler: CompletionHandler<ByteBuffer, A>) {
    this.write(src, null, CompletionCallback<Int, Void?> { wrote, exc, _, self ->
        if (exc != null) {
            handler.failed(exc, attachment)
            return@CompletionCallback
        }
        if ((wrote == null) || (wrote <= 0)) {
            handler.failed(IOException("Didn't wrote anything"), attachment)
            return@CompletionCallback
        }
        if (src.hasRemaining()) {
            this.write(src, null, self)
            return@CompletionCallback
        }
        handler.completed(src, attachment)
    })
}
fun <A> AsynchronousSocketChannel.readFully(dst: ByteBuffer, attachment: A, timeout: Duration, handler: CompletionHandler<ByteBuffer, A>) {
    this.read(dst, timeout.toMillis(), TimeUnit.MILLISECONDS, null, CompletionCallback<Int, Void?> { read, exc, _, self ->
        if (exc != null) {
            handler.failed(exc, attachment)
            return@CompletionCallback
        }
        if ((read == null) || (read <= 0)) {
            handler.failed(EOFException("End of stream"), attachment)
            return@CompletionCallback
        }
        if (dst.hasRemaining()) {
            // The timeout restarts for each partial read, so it bounds the wait for each chunk,
            // not the whole transfer.
            this.read(dst, timeout.toMillis(), TimeUnit.MILLISECONDS, null, self)
            return@CompletionCallback
        }
        handler.completed(dst, attachment)
    })
}
fun <A> AsynchronousSocketChannel.writeFully(src: ByteBuffer, attachment: A, timeout: Duration, handler: CompletionHandler<ByteBuffer, A>) {
    this.write(src, timeout.toMillis(), TimeUnit.MILLISECONDS, null, CompletionCallback<Int, Void?> { wrote, exc, _, self ->
        if (exc != null) {
            handler.failed(exc, attachment)
            return@CompletionCallback
        }
        if ((wrote == null) || (wrote <= 0)) {
            handler.failed(IOException("Didn't wrote anything"), attachment)
            return@CompletionCallback
        }
        if (src.hasRemaining()) {
            // Writes follow the same rule, with the timeout counted per partial write.
            this.write(src, timeout.toMillis(), TimeUnit.MILLISECONDS, null, self)
            return@CompletionCallback
        }
        handler.completed(src, attachment)
    })
}
