// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.generator;

/**
 * Lacks Bukkit's abstract populate method.
 */
public abstract class BlockPopulator {
}
