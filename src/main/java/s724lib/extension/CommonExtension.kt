/*
 * Shared helpers for unsigned and bit arithmetic on primitives, UTF-8 URL coding, and binary
 * serialization over DataInput and DataOutput. genBytes and readBytes wrap in-memory streams so a
 * lambda can write or read fields directly. writeString and readString share one layout, a
 * four-byte length followed by UTF-8 bytes, so fields must be read back in the order they were
 * written. The use defined here closes a resource exactly once.
 */
package s724lib.extension

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

import kotlin.Lazy
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import kotlin.text.Charsets

val GENERIC_UUID = UUID(0L, 0L)

val CONSOLE_UUID = UUID(1L, 1L)

/**
 * Remove warning: Expression is unused
 */
val Any?.unit: Unit
    get() = Unit

/**
 * Lazy initialization with thread safe mode NONE
 */
fun <T> ulazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * Masking drops the sign extension, so a byte of -1 yields 255 rather than -1.
 */
fun Byte.toUnsignedInt() = this.toInt() and 0xFF

fun Short.toUnsignedInt() = this.toInt() and 0xFFFF

/**
 * Shifts the chosen bit down to position zero, so for 5L (binary 101) bit 2 is set and bit 1 is
 * not; shift counts use only the low six bits, so bit 64 acts like bit 0.
 */
fun Long.isBitSet(bit: Int) = (this ushr bit and 1L) != 0L

fun Long.setBit(bit: Int) = this or (1L shl bit)

fun Long.clearBit(bit: Int) = this and (1L shl bit).inv()

fun genBytes(f: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().use { bao ->
            DataOutputStream(bao).use { f.invoke(it) }
            // Taken only after the inner use has closed, and so flushed, the DataOutputStream, so
            // every written byte is in the buffer.
            bao.toByteArray()
        }

fun urlEncode(text: String): String = URLEncoder.encode(text, Charsets.UTF_8.name())

fun urlDecode(encoded: String): String = URLDecoder.decode(encoded, Charsets.UTF_8.name())

fun <R> readBytes(bytes: ByteArray, f: DataInputStream.() -> R): R =
        DataInputStream(ByteArrayInputStream(bytes)).use(f)

fun DataInput.readString() = readString(Int.MAX_VALUE)

/**
 * A length above max throws before any allocation, and readFully throws if the input ends before
 * that many bytes arrive.
 */
fun DataInput.readString(max: Int): String {
    val bytesCount = readInt()
    if (bytesCount > max) {
        throw IOException("String is too large: $bytesCount > $max")
    }
    val bs = ByteArray(bytesCount)
    readFully(bs)
    return String(bs, Charsets.UTF_8)
}

fun DataOutput.writeString(s: String) {
    val bytes = s.toByteArray(Charsets.UTF_8)
    // The prefix counts UTF-8 bytes rather than characters, so "é" writes a length of 2.
    writeInt(bytes.size)
    write(bytes)
}

/**
 * The closed flag stops the finally block from closing again after the catch path has already
 * closed; a failure in close is attached to the original exception instead of replacing it.
 */
inline fun <T : AutoCloseable, R> T.use(block: (T) -> R): R {
    var closed = false
    try {
        return block(this)
    } catch (e: Exception) {
        closed = true
        try {
            this.close()
        } catch (closeException: Exception) {
            e.addSuppressed(closeException)
        }
        throw e
    } finally {
        if (!closed) {
            this.close()
        }
    }
}

fun InetSocketAddress.getIP() = address.hostAddress
