/*
 * Small string helpers: hex encoding of bytes, English-locale case changes, joining of trailing
 * arguments with spaces, extraction of a slash-command name, and number parsing that returns null
 * instead of throwing.
 */
package s724lib.extension

import java.util.Locale

private val HEX = arrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

fun Byte.toHexString(): String {
    val ret = StringBuilder(2)
    val i = this.toInt()
    // Masking after the shift keeps negative bytes in range: for -1, i is -1, so both halves are
    // 15 and the result is "ff".
    ret.append(HEX[i shr 4 and 0x0f])
    ret.append(HEX[i and 0x0f])
    return ret.toString()
}
fun ByteArray.toHexString(): String {
    val ret = StringBuilder(this.size * 2)
    this.forEach { ret.append(it.toHexString()) }
    return ret.toString()
}
fun String.lc(): String = this.toLowerCase(Locale.ENGLISH)
fun String.uc(): String = this.toUpperCase(Locale.ENGLISH)
fun joinStartingAt(index: Int, vararg args: String): String =
    args.drop(index).joinToString(" ")

fun commandName(message: String): String? {
    return if (message.isEmpty() || message[0] != '/')
        null
    else
        message.substring(1).split(' ', limit = 2).first().lc()
}

fun String.safeToInt(): Int? = try {
    this.toInt()
} catch (e: NumberFormatException) {
    // пофиг
    null
}
fun String.safeToLong(): Long? = try {
    this.toLong()
} catch (e: NumberFormatException) {
    // пофиг
    null
}
fun String.safeToDouble(): Double? = try {
    this.toDouble()
} catch (e: NumberFormatException) {
    // пофиг
    null
}
fun String.safeToFloat(): Float? = try {
    this.toFloat()
} catch (e: NumberFormatException) {
    // пофиг
    null
}
