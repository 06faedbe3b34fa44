/*
 * Coerces an untyped value to a requested type. The numeric converters return the value unchanged
 * when it already has that type, convert any other Number, and parse Strings. Null and any other
 * type throw IllegalArgumentException.
 */
package s724lib.extension

/**
 * Number.toInt truncates and may wrap, so 3.9 gives 3; a non-numeric String throws
 * NumberFormatException.
 */
fun Any?.convertToInt() = when (this) {
    is Int -> this
    is Number -> this.toInt()
    is String -> this.toInt()
    else -> throw IllegalArgumentException("Unknown type: $this")
}

/**
 * Only the exact lowercase strings "true" and "false" are accepted, so "TRUE" or 1 throws.
 */
fun Any?.convertToBoolean() = when (this) {
    is Boolean -> this
    "true" -> true
    "false" -> false
    else -> throw IllegalArgumentException("Unknown type: $this")
}

fun Any?.convertToLong() = when (this) {
    is Long -> this
    is Number -> this.toLong()
    is String -> this.toLong()
    else -> throw IllegalArgumentException("Unknown type: $this")
}

fun Any?.convertToFloat() = when (this) {
    is Float -> this
    is Number -> this.toFloat()
    is String -> this.toFloat()
    else -> throw IllegalArgumentException("Unknown type: $this")
}

fun Any?.convertToDouble() = when (this) {
    is Double -> this
    is Number -> this.toDouble()
    is String -> this.toDouble()
    else -> throw IllegalArgumentException("Unknown type: $this")
}

/**
 * Null is the only input that throws here, because every other value falls back to its toString.
 */
fun Any?.convertToString() = this as? String ?: this?.toString() ?: throw NullPointerException()

@Suppress("UNCHECKED_CAST")
fun Any?.convertToMap() = this as MutableMap<Any?, Any?>
