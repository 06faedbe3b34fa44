/*
 * Tests readFully and writeFully on asynchronous socket channels over a loopback pair. future
 * adapts the CompletionHandler callbacks to a CompletableFuture and checks that the attachment
 * comes back unchanged, and cause unwraps the failure from get. One test sends a 4 MiB buffer each
 * way, with and without a timeout; the other checks the timeout, empty-write and end-of-stream
 * failures.
 */
package s724lib.extension.aio

import java.io.EOFException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.AsynchronousServerSocketChannel
import java.nio.channels.AsynchronousSocketChannel
import java.nio.channels.CompletionHandler
import java.nio.channels.InterruptedByTimeoutException
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AIOExtensionTest {

    private fun pair(): Pair<AsynchronousSocketChannel, AsynchronousSocketChannel> {
        // Port 0 picks a free port; the server socket is closed once both ends are connected,
        // which leaves the two ends open.
        AsynchronousServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).use { server ->
            val accepted = server.accept()
            val client = AsynchronousSocketChannel.open()
            client.connect(server.localAddress).get(5, TimeUnit.SECONDS)
            return client to accepted.get(5, TimeUnit.SECONDS)
        }
    }

    private fun future(block: (CompletionHandler<ByteBuffer, String>) -> Unit): CompletableFuture<ByteBuffer> {
        val f = CompletableFuture<ByteBuffer>()
        block(object : CompletionHandler<ByteBuffer, String> {
            override fun completed(result: ByteBuffer, attachment: String) {
                assertEquals("a", attachment)
                f.complete(result)
            }
            override fun failed(exc: Throwable, attachment: String) {
                f.completeExceptionally(exc)
            }
        })
        return f
    }

    private fun cause(f: CompletableFuture<*>) = assertThrows(ExecutionException::class.java) { f.get(5, TimeUnit.SECONDS) }.cause

    @Test
    fun largeBuffersGoAcrossWholeWithAndWithoutTimeout() {
        val (a, b) = pair()
        a.use { b.use {
            val data = Random.nextBytes(4 shl 20)
            val timeout = Duration.ofSeconds(5)
            // The read is started before the write is awaited, because 4 MiB can't fit in the
            // socket buffers and both sides must run at once.
            val read = future { b.readFully(ByteBuffer.allocate(data.size), "a", it) }
            future { a.writeFully(ByteBuffer.wrap(data), "a", it) }.get(10, TimeUnit.SECONDS)
            assertArrayEquals(data, read.get(10, TimeUnit.SECONDS).array())
            val back = future { a.readFully(ByteBuffer.allocate(data.size), "a", timeout, it) }
            future { b.writeFully(ByteBuffer.wrap(data), "a", timeout, it) }.get(10, TimeUnit.SECONDS)
            assertArrayEquals(data, back.get(10, TimeUnit.SECONDS).array())
        } }
    }

    @Test
    fun endOfStreamTimeoutAndEmptyWriteFail() {
        val (a, b) = pair()
        a.use { b.use {
            // Nothing has been sent, so a 100 ms read times out.
            assertTrue(cause(future { b.readFully(ByteBuffer.allocate(8), "a", Duration.ofMillis(100), it) })
                is InterruptedByTimeoutException)
            // A zero-length write fails with exactly this message.
            assertEquals("Didn't wrote anything", cause(future { a.writeFully(ByteBuffer.allocate(0), "a", it) })?.message)
            // b can read no more after its timeout, so the other way round.
            b.write(ByteBuffer.wrap(byteArrayOf(1, 2))).get()
            b.shutdownOutput()
            // Only two of the eight bytes arrive before the stream ends, so readFully fails with
            // EOFException.
            assertTrue(cause(future { a.readFully(ByteBuffer.allocate(8), "a", it) }) is EOFException)
        } }
    }

}
