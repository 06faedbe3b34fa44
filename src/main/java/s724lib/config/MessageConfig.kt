/*
 * Fetches named messages from a subclass and exposes them as Kotlin property delegates, so a
 * property's own name is the lookup key. Single StringMask values are built once per name and
 * cached. The string, string list and StringMask list delegates ask the subclass again on every
 * read.
 */
package s724lib.config

import java.util.HashMap
import kotlin.reflect.KProperty
import s724lib.util.StringMask

abstract class MessageConfig {

    val asString = StringDelegate()

    val asStringList = StringListDelegate()

    val asStringMaskList = StringMaskListDelegate()

    operator fun getValue(ref: MessageConfig, property: KProperty<*>): StringMask =
        get(property.name)

    /**
     * If getMessage throws, HashMap.computeIfAbsent stores nothing and passes the exception on, so
     * a later access tries again.
     */
    operator fun get(name: String): StringMask =
        cache.computeIfAbsent(name) {
            StringMask(getMessage(name))
        }

    protected abstract fun getMessage(name: String): String

    protected abstract fun getMessageList(name: String): List<String>

    private val cache = HashMap<String, StringMask>(128)

    inner class StringDelegate {

        operator fun getValue(ref: MessageConfig, property: KProperty<*>): String =
            getMessage(property.name)

    }

    inner class StringListDelegate {

        operator fun getValue(ref: MessageConfig, property: KProperty<*>): List<String> =
            getMessageList(property.name)

    }

    inner class StringMaskListDelegate {

        operator fun getValue(ref: MessageConfig, property: KProperty<*>): List<StringMask> =
            asStringList.getValue(ref, property).map {
                StringMask(it)
            }

    }

}
