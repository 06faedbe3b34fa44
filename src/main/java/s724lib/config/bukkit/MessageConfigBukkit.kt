/*
 * Supplies messages from a Bukkit configuration section, passing each single message through q,
 * and throws for any key that is missing.
 */
package s724lib.config.bukkit

import org.bukkit.configuration.ConfigurationSection
import s724lib.config.MessageConfig
import s724lib.extension.bukkit.q

open class MessageConfigBukkit(private val c: ConfigurationSection) : MessageConfig() {

    override fun getMessage(name: String): String =
        c.getString(name, null)?.q()
            ?: throw IllegalArgumentException("Unknown message: $name")

    /**
     * An empty list counts as missing, because Bukkit's getStringList returns an empty list for an
     * absent key.
     */
    override fun getMessageList(name: String): List<String> =
        c.getStringList(name).takeIf(List<String>::isNotEmpty)
            ?: throw IllegalArgumentException("Unknown message: $name")

}
