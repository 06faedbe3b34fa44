// Stand-in for CraftBukkit 1.8.8's CraftPlayer: keeps what reaches it and what is set on it, and the sidebar
// its client would show from the scoreboard packets it gets.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import com.comphenix.protocol.PacketType.Play.Server;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers.ScoreboardAction;
import org.bukkit.*;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory.CraftInventoryPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.potion.*;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Records what a player is sent and what is set on it in fields a test can read. It replays
 * ProtocolLib scoreboard packets into its own objective and score maps to show the client's
 * sidebar, and its inventory methods fire events through the server's plugin manager. Unlike
 * CraftBukkit, sendPluginMessage keeps every message on a channel the plugin registered, even one
 * the client never registered, and throws IllegalArgumentException rather than
 * ChannelNotRegisteredException. addPotionEffect always replaces an effect of the same type where
 * the real one returns false, and setHealth(0) fires no death.
 */
public class CraftPlayer implements Player {
    private final String name;
    private final UUID id;
    public Location location;
    public boolean op;
    public final Set<String> permissions = new HashSet<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<String> sounds = new CopyOnWriteArrayList<>();
    public final List<Map.Entry<String, byte[]>> pluginMessages = new CopyOnWriteArrayList<>();
    private final List<PotionEffect> effects = new ArrayList<>();
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final InventoryView crafting = view(new CraftInventory(this, 5, "container.crafting"));
    private InventoryView open = crafting;
    private double health = 20, maxHealth = 20;
    private boolean healthScaled;
    private int fireTicks, foodLevel = 20;
    private float saturation = 5, exhaustion;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard;
    private String playerListName;
    // The client's side of the scoreboard packets: objectives by name with their titles and scores, and
    // the one in the sidebar slot
    private final Map<String, String> objectives = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private String sidebar;

    public CraftPlayer(String name, UUID id, Location location, Scoreboard scoreboard) {
        this.name = name;
        this.id = id;
        this.location = location;
        this.scoreboard = scoreboard;
        playerListName = name;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return Bukkit.getServer().getOnlinePlayers().contains(this); }
    public boolean isOp() { return op; }
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public void sendMessage(String message) { messages.add(message); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound + " " + volume + " " + pitch); }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!((StandardMessenger) Bukkit.getServer().getMessenger()).isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
        }
        pluginMessages.add(new AbstractMap.SimpleEntry<>(channel, message));
    }

    // What the player's client sends the server on a plugin channel.
    public void sendToServer(String channel, byte[] message) {
        ((StandardMessenger) Bukkit.getServer().getMessenger()).dispatchIncomingMessage(this, channel, message);
    }

    public Location getLocation() { return location.clone(); }
    public boolean isDead() { return health <= 0; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public double getHealth() { return health; }
    public double getMaxHealth() { return maxHealth; }
    public boolean isHealthScaled() { return healthScaled; }
    public void setHealthScaled(boolean scale) { healthScaled = scale; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { foodLevel = value; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float value) { saturation = value; }
    public float getExhaustion() { return exhaustion; }
    public void setExhaustion(float value) { exhaustion = value; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public CraftInventoryPlayer getInventory() { return inventory; }
    public ItemStack getItemInHand() { return inventory.getItemInHand(); }
    public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public String getPlayerListName() { return playerListName; }
    public void setPlayerListName(String name) { playerListName = name == null ? getName() : name; }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth);
        this.health = health;
    }

    public void resetMaxHealth() {
        maxHealth = 20;
        health = Math.min(health, maxHealth);
    }

    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        this.scoreboard = scoreboard;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        removePotionEffect(effect.getType());
        return effects.add(effect);
    }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }
    public void removePotionEffect(PotionEffectType type) { effects.removeIf(e -> e.getType().equals(type)); }

    private InventoryView view(Inventory top) {
        return new InventoryView() {
            public Inventory getTopInventory() { return top; }
            public Inventory getBottomInventory() { return inventory; }
            public CraftPlayer getPlayer() { return CraftPlayer.this; }
        };
    }

    public InventoryView getOpenInventory() { return open; }

    public InventoryView openInventory(Inventory inventory) {
        if (open != crafting) closeInventory();
        inventory.getViewers().add(this);
        return open = view(inventory);
    }

    // As the server does, the close event fires even when only the player's own inventory is open.
    public void closeInventory() {
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(open));
        open.getTopInventory().getViewers().remove(this);
        open = crafting;
    }

    // A click on a slot of the open inventory, the raw slot counting the top inventory's, then the player's.
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryClickEvent event = new InventoryClickEvent(open, rawSlot, click);
        Bukkit.getServer().getPluginManager().callEvent(event);
        return event;
    }

    // A drag of the cursor's items across slots of the open inventory.
    public InventoryDragEvent drag() {
        InventoryDragEvent event = new InventoryDragEvent(open);
        Bukkit.getServer().getPluginManager().callEvent(event);
        return event;
    }

    // A scoreboard packet read as the 1.8 client reads it; one that does not fit what the client has
    // (creating an objective it has, changing one it lacks) fails there and changes nothing.
    public void receive(PacketContainer packet) {
        String objective = packet.getStrings().read(packet.getType() == Server.SCOREBOARD_SCORE ? 1 : 0);
        int mode = packet.getIntegers().read(0);
        if (packet.getType() == Server.SCOREBOARD_OBJECTIVE) {
            if (mode == 0 && !objectives.containsKey(objective)) {
                objectives.put(objective, packet.getStrings().read(1));
                scores.put(objective, new HashMap<>());
            } else if (mode == 1 && objectives.remove(objective) != null) {
                scores.remove(objective);
                if (objective.equals(sidebar)) sidebar = null;
            } else if (mode == 2 && objectives.containsKey(objective)) {
                objectives.put(objective, packet.getStrings().read(1));
            }
        } else if (packet.getType() == Server.SCOREBOARD_SCORE && scores.containsKey(objective)) {
            String line = packet.getStrings().read(0);
            if (packet.getScoreboardActions().read(0) == ScoreboardAction.CHANGE) scores.get(objective).put(line, mode);
            else scores.get(objective).remove(line);
        } else if (packet.getType() == Server.SCOREBOARD_DISPLAY_OBJECTIVE && mode == 1) {
            sidebar = objectives.containsKey(objective) ? objective : null;
        }
    }

    public String getSidebarTitle() { return sidebar == null ? null : objectives.get(sidebar); }

    // The sidebar's lines top down (highest score first) with their scores.
    public Map<String, Integer> getSidebar() {
        Map<String, Integer> lines = new LinkedHashMap<>();
        if (sidebar != null) scores.get(sidebar).entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> lines.put(e.getKey(), e.getValue()));
        return lines;
    }
}
