package s724lib.extension.bukkit

import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.inventory.meta.LeatherArmorMeta
import org.bukkit.inventory.meta.SkullMeta

import s724lib.extension.convertToBoolean
import s724lib.extension.convertToInt
import s724lib.extension.convertToString
import s724lib.extension.toUnsignedInt
import s724lib.extension.uc
import s724lib.util.Reflection
import s724lib.util.bukkit.NMSReflection

val BLANK_STACK = ItemStack(Material.STAINED_GLASS_PANE, 1, 15).withName(" ")

/**
 * The reflected field is resolved once, when this file is first loaded.
 */
val ITEMMETA_ENCHANTMENTS_FIELD = Reflection.field(NMSReflection.craftClass("inventory.CraftMetaItem"), "enchantments")

/** @suppress */ operator fun ItemStack.plusAssign(count: Int) { this.amount = (this.amount + count).coerceAtMost(this.maxStackSize) }
/** @suppress */ operator fun ItemStack.minusAssign(count: Int) { this.amount = (this.amount - count).coerceAtLeast(0) }
/** @suppress */ inline operator fun ItemStack.inc(): ItemStack = this.apply { this += 1 }
/** @suppress */ inline operator fun ItemStack.dec(): ItemStack = this.apply { this -= 1 }

/**
 * Returns `true` if this stack is `null` or [ItemStack.getType] is [Material.AIR].
 */
fun ItemStack?.isAir(): Boolean = this == null || this.type == Material.AIR

/**
 * Creates a human readable item name for this
 */
fun ItemStack.humanReadable(): String = this.itemMeta?.takeIf(ItemMeta::hasDisplayName)?.displayName ?: this.type.name.toLowerCase().replace('_', ' ').capitalize()

/**
 * Creates a new player skull, given the username and optionally a prefix for the item name
 */
fun newPlayerSkull(username: String, prefix: String = ""): ItemStack = ItemStack(Material.SKULL_ITEM, 1, 3).applyMeta {
    (this as SkullMeta).owner = username
    this.setDisplayName(prefix + username)
}

/**
 * Opens the [ItemStack.getItemMeta] of this and lets you modify the result, after which the new item meta will be automatically applied.
 * The return value is this stack.
 */
inline fun ItemStack.applyMeta(block: ItemMeta.() -> Unit) = this.apply {
    // A stack with no item meta is returned unchanged and the block never runs.
    val meta = itemMeta ?: return@apply
    // The meta is written back in finally, so changes made before the block throws are still
    // applied.
    try { meta.block() } finally { setItemMeta(meta) }
}

/**
 * Sets the display name for this stack.
 * The return value is this stack.
 */
fun ItemStack.withName(displayName: String): ItemStack = applyMeta { setDisplayName(displayName) }

/**
 * Sets the lore for this stack.
 * The return value is this stack.
 */
fun ItemStack.withLore(vararg lore: String): ItemStack = applyMeta { this.lore = lore.toList() }

/**
 * Sets the [ItemStack.getAmount] for this stack.
 * The return value is this stack.
 */
fun ItemStack.withAmount(amount: Int): ItemStack = this.apply { this.amount = amount }

/**
 * Sets the display color of this item. Does nothing if this is not a leather armor item.
 * The return value is this stack.
 */
fun ItemStack.withColor(color: Color): ItemStack = applyMeta {
    if (this is LeatherArmorMeta) this.color = color
}

/**
 * Makes this stack a glowing stack.
 * The return value is this stack.
 */
fun ItemStack.withGlow(): ItemStack = applyMeta { applyGlow() }

/** @suppress */
fun ItemMeta.applyGlow() {
    // The enchantment map is set even when empty, which makes the item glow; enchantments already
    // on this meta are kept.
    ITEMMETA_ENCHANTMENTS_FIELD.set(this, HashMap<Any, Any>(enchants))
    this.addItemFlags(ItemFlag.HIDE_ENCHANTS)
}

/**
 * Serializes this [ItemStack] to a [String].
 * This string can be deserialized using:
 * ```
 * deserializeItemStack(string, amount)
 * ```
 * If this [ItemStack] has no [ItemStack.getDurability] this function will use the [Material] name,
 * else the [Material] name concatenated to the durability integer.
 */
fun ItemStack.serializeToString(): String = if(this.durability != 0.toShort())
    /**
     * The durability is written unsigned, so a short of -1 becomes "65535", and
     * deserializeItemStack turns 65535 back into -1.
     */
    this.type.name + ":" + this.durability.toUnsignedInt()
else
    this.type.name

/**
 * Deserializes the [String] to an [ItemStack].
 * This string can be created using:
 * ```
 * ItemStack.serializeToString()
 * ```
 */
fun deserializeItemStack(def: String, amount: Int): ItemStack = def.split(':', limit = 3).let {
    // If no material matches the name, the text is read as a numeric id. Both failure paths throw
    // an IllegalArgumentException subtype.
    val type = Material.matchMaterial(it[0]) ?: Material.getMaterial(it[0].uc().toInt()) ?: throw IllegalArgumentException("Unknown material: ${it[0]}")
    // A missing damage means 0, and values are clamped to 0..65535 before narrowing to a short.
    // Text after a second ':' is ignored.
    val damage = it.getOrNull(1)?.toInt()?.coerceIn(0, 65535) ?: 0
    ItemStack(type, amount, damage.toShort())
}

fun deserializeEnchantment(def: String): Pair<Enchantment, Int> = def.split(':', limit = 3).let {
    val enchantment = Enchantment.getByName(it[0]) ?: throw IllegalArgumentException("Unknown enchantment: ${it[0]}")
    // A missing level means 1, and levels are clamped to 1..127.
    val level = it.getOrNull(1)?.toInt()?.coerceIn(1, Byte.MAX_VALUE.toInt()) ?: 1
    enchantment to level
}

/**
 * Deserializes the [Map] to an [ItemStack].
 *
 * Info:
 *    - The `type` definition is parsed by [deserializeItemStack]: a [Material] name or id,
 *      optionally followed by `:` and the damage value (e.g. `5:2` or `SKULL_ITEM:3`).
 *    - The `amount` may be missing to denote `1`.
 *    - `displayName`, `lore`, `enchantments`, `unbreakable`, `glow` and `color` are optional.
 */
fun deserializeItemStackCfg(map: Map<*, *>): ItemStack {
    val stack = deserializeItemStack(map["type"].convertToString(), map["amount"]?.convertToInt() ?: 1)
    val displayName = map["displayName"]?.convertToString()
    val lore = map["lore"] as? Iterable<*>
    val enchantments = map["enchantments"] as? Iterable<*>
    val unbreakable = map["unbreakable"]?.convertToBoolean() ?: false
    val glow = map["glow"]?.convertToBoolean() ?: false

    stack.applyMeta {
        if (displayName != null) setDisplayName(displayName.q())
        // Lore entries that convert to null are dropped rather than kept as empty lines.
        if (lore != null) this.lore = lore.asSequence().map { it.convertToString() }.filterNotNull().map { it.q() }.toList()

        if (enchantments != null) {
            enchantments.map { it.convertToString() }.filterNotNull().forEach {
                val (enchant, level) = deserializeEnchantment(it)
                // Passing true lifts the level limit, so levels above the enchantment's normal
                // maximum are kept.
                addEnchant(enchant, level, true)
            }
        }

        if (unbreakable) spigot().isUnbreakable = true
        if (glow) applyGlow()
        if (this is LeatherArmorMeta) {
            val colorDef = map["color"]?.convertToInt()
            // The integer is packed RGB, e.g. 16711680 (0xFF0000) is pure red.
            if (colorDef != null) this.color = Color.fromRGB(colorDef)
        }
    }

    return stack
}
