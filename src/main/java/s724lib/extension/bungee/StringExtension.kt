/*
 * Legacy text helpers: translate '&' colour codes, or parse strings into components.
 */
package s724lib.extension.bungee

import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.chat.TextComponent

fun String.q() = ChatColor.translateAlternateColorCodes('&', this)

fun String.textComponent() = TextComponent.fromLegacyText(this)
