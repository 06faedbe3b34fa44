/*
 * Gives items in two phases: createGivePlan scans slots and returns the stack, similar unfilled
 * slots and the first empty slot, or null when the stack cannot fit. giveItem(plan) tops up those
 * slots, then puts any remainder in the empty slot.
 */
package s724lib.extension.bukkit

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory

operator fun Inventory.get(i: Int) = getItem(i)

operator fun Inventory.set(i: Int, stack: ItemStack?) = setItem(i, stack)

private val NULLS = arrayOfNulls<ItemStack>(4)

fun Inventory.createGivePlan(stack: ItemStack): Triple<ItemStack, List<Int>, Int?>? {
    var amount = stack.amount
    if (amount < 1) throw IllegalArgumentException("Stack amount should be positive")
    if (stack.isAir()) throw IllegalArgumentException("Stack should be material")
    var emptySlot: Int? = null
    val similiarSlots = ArrayList<Int>(2)
    for ((slot, slotStack) in withIndex()) {
        // Only the first empty slot is kept.
        if (emptySlot == null && slotStack.isAir()) {
            emptySlot = slot
            continue
        }
        if (!stack.isSimilar(slotStack)) continue
        if (slotStack.amount >= slotStack.maxStackSize) continue
        similiarSlots += slot
        // Example: 20 items and a similar slot holding 60 of 64 leaves 16 still to place.
        amount -= slotStack.maxStackSize - slotStack.amount
        if (amount <= 0) break
    }
    // A plan exists if similar slots absorb everything or an empty slot exists.
    return if (emptySlot != null || amount <= 0) Triple(stack, similiarSlots, emptySlot) else null
}

fun Inventory.giveItem(stack: ItemStack): Boolean {
    return createGivePlan(stack)?.also { giveItem(it) } != null
}

fun Inventory.giveItem(givePlan: Triple<ItemStack, List<Int>, Int?>) {
    val (stack, similiarSlots, emptySlot) = givePlan
    var amount = stack.amount
    val maxSize = stack.maxStackSize
    for (slot in similiarSlots) {
        val slotStack = get(slot)
        val prevAmount = slotStack.amount
        // Example: max 64, slot at 60, 16 left gives 4 added and 12 left.
        val added = (maxSize - prevAmount).coerceIn(0, amount)
        if (added <= 0) break
        slotStack.amount = prevAmount + added
        set(slot, slotStack)
        amount -= added
    }
    if (amount > 0 && emptySlot != null) {
        set(emptySlot, stack.clone().withAmount(amount))
    }
}

fun PlayerInventory.clearFull() {
    clear()
    // Four nulls clear every armor slot.
    setArmorContents(NULLS)
    setHeldItemSlot(0)
}
