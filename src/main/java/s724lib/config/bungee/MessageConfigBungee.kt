/*
 * Looks up named messages in a BungeeCord Configuration for MessageConfig. It also adds property
 * delegates that turn those strings into chat components. Both lookups throw
 * IllegalArgumentException for an unknown name.
 */
package s724lib.config.bungee

import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.config.Configuration
import s724lib.config.MessageConfig
import s724lib.extension.bungee.q
import s724lib.extension.bungee.textComponent
import kotlin.reflect.KProperty

open class MessageConfigBungee(private val c: Configuration) : MessageConfig() {
    override fun getMessage(name: String): String {
        // The null default makes a missing key give null, which the Elvis turns into the
        // exception.
        val msg = c.getString(name, null) ?: throw IllegalArgumentException("Unknown message: $name")
        return msg.q()
    }

    override fun getMessageList(name: String): List<String> {
        val msg = c.getStringList(name)
        // A key that is present but holds an empty list is reported as unknown too.
        if (msg.isEmpty()) {
            throw IllegalArgumentException("Unknown message: $name")
        } else {
            return msg
        }
    }

    val asTextComponent = TextComponentDelegate()
    inner class TextComponentDelegate {
        // Reuses the asString delegate's lookup for the same property, then converts that text
        // with textComponent.
        operator fun getValue(ref: MessageConfig, property: KProperty<*>): Array<out BaseComponent> {
            return this@MessageConfigBungee.asString.getValue(ref, property).textComponent()
        }
    }

    val asTextComponentList = TextComponentListDelegate()
    inner class TextComponentListDelegate {
        operator fun getValue(ref: MessageConfig, property: KProperty<*>): List<Array<out BaseComponent>> {
            return this@MessageConfigBungee.asStringList.getValue(ref, property).map { it.textComponent() }
        }
    }
}
