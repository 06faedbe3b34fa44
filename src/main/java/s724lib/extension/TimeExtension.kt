/*
 * Shared date and time formatters plus Duration helpers that render a duration for reading,
 * convert it to 50-millisecond ticks, and parse strings such as "15m" into a Duration.
 */
package s724lib.extension

import java.time.Duration
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit
import java.util.Locale

val DATE_TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss", Locale.US)
/**
 * The hour is unpadded while minutes take two digits, so 9:05 prints as "9:05".
 */
val TIME_FORMATTER: DateTimeFormatter = DateTimeFormatterBuilder()
    .appendValue(ChronoField.HOUR_OF_DAY)
    .appendLiteral(':')
    .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
    .toFormatter()
val DATE_FORMATTER: DateTimeFormatter = DateTimeFormatterBuilder()
    .appendValue(ChronoField.DAY_OF_MONTH, 2)
    .appendLiteral('.')
    .appendValue(ChronoField.MONTH_OF_YEAR, 2)
    .appendLiteral('.')
    .appendValue(ChronoField.YEAR, 4)
    .toFormatter()

fun Duration.humanReadable(): String {
    val days = this.toDays()
    val hours = this.toHours() % 24L
    val minutes = this.toMinutes() % 60L
    val seconds = this.seconds % 60L
    // The largest nonzero unit picks the shape: 90 seconds gives minutes 1 and seconds 30, printed
    // "01:30"; a day count prefixes the full clock.
    return when {
        days != 0L -> "$days дн. ${"%02d:%02d:%02d".format(hours, minutes, seconds)}"
        hours != 0L -> "%02d:%02d:%02d".format(hours, minutes, seconds)
        minutes != 0L -> "%02d:%02d".format(minutes, seconds)
        else -> "$seconds сек."
    }
}

fun Duration.toTicks(): Long {
    return this.toMillis() / 50
}

/**
 * The last character names the unit and the rest must be a non-negative whole number, so "2h"
 * gives two hours; an empty string fails on indexing, and "h" alone fails in toLong.
 */
fun parseDuration(s: String): Duration {
    val unit = when (s[s.lastIndex]) {
        's', 'S' -> ChronoUnit.SECONDS
        'm', 'M' -> ChronoUnit.MINUTES
        'h', 'H' -> ChronoUnit.HOURS
        'd', 'D' -> ChronoUnit.DAYS
        'w', 'W' -> ChronoUnit.WEEKS
        else -> throw IllegalArgumentException("Unknown time unit: ${s[s.lastIndex]}")
    }
    val value = s.substring(0, s.lastIndex).toLong()
    if (value < 0) throw IllegalArgumentException("Time can't be lower than zero")
    return unit.duration.multipliedBy(value)
}
