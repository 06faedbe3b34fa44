/*
 * Looks up named messages for MessageConfig in a plain map, converting each value with
 * convertToString.
 */
package s724lib.config.generic

import s724lib.config.MessageConfig
import s724lib.extension.convertToString

open class MessageConfigGeneric(private val c: Map<*, *>) : MessageConfig() {
    override fun getMessage(name: String): String {
        return c[name]?.convertToString() ?: throw IllegalArgumentException("Unknown message: $name")
    }

    override fun getMessageList(name: String): List<String> {
        // Any Iterable is accepted, so an empty list returns empty rather than throwing as the
        // Bungee variant does. A missing key or a non-Iterable value throws.
        val list = c[name]
        if (list is Iterable<*>) {
            return list.map { it.convertToString() }
        } else {
            throw IllegalArgumentException("Unknown message: $name")
        }
    }

}
