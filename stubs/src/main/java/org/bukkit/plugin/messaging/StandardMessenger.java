// Stand-in for Bukkit 1.8.8's StandardMessenger: plugins' outgoing channels and incoming listeners.
package org.bukkit.plugin.messaging;

import java.util.*;
import java.util.AbstractMap.SimpleEntry;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final Set<Map.Entry<Plugin, String>> outgoing = new HashSet<>();
    // Plugin, channel, listener
    private final List<Object[]> incoming = new ArrayList<>();

    /**
     * No channel name checks here; Bukkit throws on reserved channels and on names over its length
     * limit.
     */
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(new SimpleEntry<>(plugin, channel)); }
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(new SimpleEntry<>(plugin, channel)); }
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.removeIf(e -> e.getKey() == plugin); }

    /**
     * Returns nothing and allows duplicates; Bukkit returns the registration and rejects an
     * existing one.
     */
    public synchronized void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Object[] {plugin, channel, listener});
    }

    public synchronized void unregisterIncomingPluginChannel(Plugin plugin) { incoming.removeIf(r -> r[0] == plugin); }

    // What a player's client sends on a channel goes to the listeners registered for that channel.
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        List<Object[]> registrations;
        synchronized (this) {
            registrations = new ArrayList<>(incoming);
        }
        for (Object[] r : registrations) if (r[1].equals(channel)) ((PluginMessageListener) r[2]).onPluginMessageReceived(channel, source, message);
    }
}
