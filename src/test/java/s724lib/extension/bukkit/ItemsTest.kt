/*
 * Checks building items from config maps and from compact strings on the test harness server.
 * sharpness is looked up by name and registered when the harness has none, so every test compares
 * against one instance. The tests cover config items with meta, the string form and its parsing,
 * item helpers, and giving stacks into a player inventory by plan, then clearing it.
 */
package s724lib.extension.bukkit

import org.bukkit.Color
import org.bukkit.Material.*
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftMetaItem
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta
import org.bukkit.inventory.meta.SkullMeta
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness

class ItemsTest {
    /**
     * Lookups by name return this instance once it is registered, so parsed enchantments compare
     * equal to it.
     */
    private val sharpness = Enchantment.getByName("DAMAGE_ALL")
        ?: object : Enchantment() { override fun getName() = "DAMAGE_ALL" }.also(Enchantment::registerEnchantment)

    init { BukkitHarness.start() }

    @Test
    fun itemsFromConfig() {
        val c = YamlConfiguration().apply {
            // type takes a material name with a data value after a colon, or a numeric id as for
            // the boots; lore entries that are not strings are turned into text.
            loadFromString("sword:\n  type: DIAMOND_SWORD:5\n  displayName: '&cBlade'\n  lore: ['&7Sharp', 2]\n" +
                "  enchantments: ['DAMAGE_ALL:200']\n  unbreakable: true\n  glow: true\nboots: {type: 301, amount: 2, color: 16711680, glow: true}")
        }
        val sword = deserializeItemStackCfg(c.getConfigurationSection("sword").map)
        val meta = sword.itemMeta as CraftMetaItem
        assertEquals(listOf(DIAMOND_SWORD, 5.toShort(), 1), listOf(sword.type, sword.durability, sword.amount))
        // Colour codes are translated, level 200 is capped at 127, and unbreakable sets the Spigot
        // flag.
        assertEquals(listOf("§cBlade", listOf("§7Sharp", "2"), mapOf(sharpness to 127), true),
            listOf(meta.displayName, meta.lore, meta.enchants, meta.spigot().isUnbreakable))
        val boots = deserializeItemStackCfg(c.getConfigurationSection("boots").map)
        // color is a packed RGB int, 16711680 being 0xFF0000, and glow adds HIDE_ENCHANTS.
        assertEquals(listOf(LEATHER_BOOTS, 2, Color.fromRGB(0xFF0000), setOf(ItemFlag.HIDE_ENCHANTS)),
            listOf(boots.type, boots.amount, (boots.itemMeta as LeatherArmorMeta).color, (boots.itemMeta as CraftMetaItem).itemFlags))
    }

    @Test
    fun serializedFormsAndHelpers() {
        val pane = ItemStack(STAINED_GLASS_PANE, 1, -1)
        // Data -1 is written unsigned, as 65535.
        assertEquals("STAINED_GLASS_PANE:65535", pane.serializeToString())
        assertEquals(ItemStack(STAINED_GLASS_PANE, 3, -1), deserializeItemStack(pane.serializeToString(), 3))
        // A data value above 65535 comes back as -1, the extra ":x" field is ignored, and the
        // amount comes from the second argument.
        assertEquals(ItemStack(WOOL, 1, -1), deserializeItemStack("35:70000:x", 1))
        fails("Unknown material: 9999") { deserializeItemStack("9999", 1) }
        // A missing or zero level becomes 1.
        assertEquals(listOf(sharpness to 1, sharpness to 1), listOf("DAMAGE_ALL:0", "DAMAGE_ALL").map(::deserializeEnchantment))
        fails("Unknown enchantment: NOPE") { deserializeEnchantment("NOPE") }

        val skull = newPlayerSkull("Steve", "&a")
        // A skull's readable name is the colour prefix plus the owner name, left untranslated.
        assertEquals(listOf(SKULL_ITEM, 3.toShort(), "Steve", "&aSteve"), listOf(skull.type, skull.durability, (skull.itemMeta as SkullMeta).owner, skull.humanReadable()))
        // Other items use the material name, lowercased with underscores as spaces and the first
        // letter capitalised.
        assertEquals("Diamond sword", ItemStack(DIAMOND_SWORD).humanReadable())
        val meta = ItemStack(BOW).applyMeta { addEnchant(sharpness, 2, false) }.withGlow().itemMeta as CraftMetaItem
        // withGlow keeps the existing enchantment and only adds the hidden-enchants flag.
        assertEquals(listOf(mapOf(sharpness to 2), setOf(ItemFlag.HIDE_ENCHANTS)), listOf(meta.enchants, meta.itemFlags))
        assertEquals(Color.fromRGB(255), (ItemStack(LEATHER_HELMET).withColor(Color.fromRGB(255)).itemMeta as LeatherArmorMeta).color)
        // Ender pearls stack to 16, so adding 10 to 10 stops at 16, and taking 20 then stops at 0.
        assertEquals(listOf(16, 0), ItemStack(ENDER_PEARL, 10).run { this += 10; val full = amount; this -= 20; listOf(full, amount) })
    }

    @Test
    fun givingAndClearing() {
        val inv = BukkitHarness.join("Gina").inventory
        inv[0] = ItemStack(STONE, 64)
        inv[1] = ItemStack(DIAMOND, 60)
        inv[3] = ItemStack(DIAMOND, 50)
        // The plan tops up the partial diamond stacks in slot order and puts the rest in the first
        // empty slot: slot 1 takes 4 and slot 3 takes 14, leaving 2 for slot 2.
        assertEquals(Triple(ItemStack(DIAMOND, 20), listOf(1, 3), 2), inv.createGivePlan(ItemStack(DIAMOND, 20)))
        assertTrue(inv.giveItem(ItemStack(DIAMOND, 20)))
        assertEquals(listOf(64, 2, 64), (1..3).map { inv[it].amount })
        for (i in 4 until 36) inv[i] = ItemStack(STONE, 64)
        inv[2] = ItemStack(DIAMOND, 63)
        // With every other slot full, slot 2 at 63 has room for one more diamond only, so giving
        // two fails and giving one succeeds.
        assertFalse(inv.giveItem(ItemStack(DIAMOND, 2)))
        assertTrue(inv.giveItem(ItemStack(DIAMOND, 1)))
        // A zero amount and air are rejected with these messages.
        for ((message, stack) in listOf("Stack amount should be positive" to ItemStack(DIAMOND, 0), "Stack should be material" to ItemStack(AIR)))
            fails(message) { inv.giveItem(stack) }

        inv.setArmorContents(arrayOf(ItemStack(LEATHER_BOOTS)))
        inv.heldItemSlot = 4
        // clearFull also empties the armour slots and resets the held slot to 0.
        inv.clearFull()
        assertTrue(inv.all { it == null } && inv.armorContents.all { it == null })
        assertEquals(0, inv.heldItemSlot)
    }
}
