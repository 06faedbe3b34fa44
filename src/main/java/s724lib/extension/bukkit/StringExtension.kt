/*
 * Turns '&'-prefixed color codes into Bukkit chat colors through q().
 */
package s724lib.extension.bukkit

import org.bukkit.ChatColor

@Suppress("NOTHING_TO_INLINE")
inline fun String.q(): String = ChatColor.translateAlternateColorCodes('&', this)
