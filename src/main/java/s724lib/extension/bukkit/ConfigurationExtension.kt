/*
 * Adds read-only views of a Bukkit ConfigurationSection: its backing map, read reflectively from
 * MemorySection's map field, and its direct keys.
 */
package s724lib.extension.bukkit

import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.MemorySection
import s724lib.extension.convertToMap
import s724lib.util.Reflection

private val MAP_FIELD = Reflection.field(MemorySection::class.java, "map")

@Suppress("UNCHECKED_CAST")
val ConfigurationSection.map: Map<Any, Any> get() = MAP_FIELD.get(this).convertToMap() as Map<Any, Any>

/**
 * Passing false keeps only direct children, not nested paths.
 */
val ConfigurationSection.keys: Set<String> get() = this.getKeys(false)
