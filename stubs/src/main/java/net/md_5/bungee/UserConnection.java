// Stand-in for BungeeCord's connected player (bungeecord-proxy, not served): a name, the offline-mode
// UUID, permissions, the messages that reach the player and its current server connection.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

public class UserConnection implements ProxiedPlayer {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<BaseComponent[]> messages = new CopyOnWriteArrayList<>();
    private volatile ServerConnection server;

    public UserConnection(String name) {
        this.name = name;
        // Always the offline-mode UUID built from the name, which BungeeCord uses only when online
        // mode is off.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The messages that reached this player, oldest first. */
    public List<BaseComponent[]> getMessages() {
        return messages;
    }

    /** The player sends a plugin message to its server: fires PluginMessageEvent. */
    public PluginMessageEvent pluginMessage(String tag, byte[] data) {
        // The event is only fired; nothing is forwarded to the server when it is not cancelled,
        // unlike the real proxy.
        return ProxyServer.getInstance().getPluginManager().callEvent(new PluginMessageEvent(this, server, tag, data));
    }

    /** Leaves the current server, if any, for target. */
    @Override
    public void connect(ServerInfo target) {
        // Switches at once, with no ServerConnectEvent or ServerSwitchEvent fired and no
        // connection opened, unlike the real proxy; target must be a BungeeServerInfo or the cast
        // throws ClassCastException.
        if (server != null) ((BungeeServerInfo) server.getInfo()).removePlayer(this);
        server = new ServerConnection(target, this);
        ((BungeeServerInfo) target).addPlayer(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the set is consulted, where BungeeCord also fires PermissionCheckEvent so that
        // plugins can change the answer.
        return permissions.contains(permission);
    }

    @Override
    public void setPermission(String permission, boolean value) {
        if (value) permissions.add(permission);
        else permissions.remove(permission);
    }

    @Override
    public Collection<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    @Override
    @Deprecated
    public void sendMessage(String message) {
        messages.add(TextComponent.fromLegacyText(message));
    }

    @Override
    @Deprecated
    public void sendMessages(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public void sendMessage(BaseComponent... message) {
        // Messages are only kept for getMessages, where the real proxy sends them to the client as
        // chat.
        messages.add(message);
    }

    @Override
    public void sendMessage(BaseComponent message) {
        messages.add(new BaseComponent[]{message});
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Collection<String> getGroups() { throw new UnsupportedOperationException(); }
    @Override
    public void addGroups(String... groups) { throw new UnsupportedOperationException(); }
    @Override
    public void removeGroups(String... groups) { throw new UnsupportedOperationException(); }
    @Override
    public String getDisplayName() { throw new UnsupportedOperationException(); }
    @Override
    public void setDisplayName(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void sendMessage(ChatMessageType position, BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override
    public void sendMessage(ChatMessageType position, BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override
    public void sendMessage(UUID sender, BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override
    public void sendMessage(UUID sender, BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override
    public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { throw new UnsupportedOperationException(); }
    @Override
    public void connect(ServerInfo target, Callback<Boolean> callback) { throw new UnsupportedOperationException(); }
    @Override
    public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { throw new UnsupportedOperationException(); }
    @Override
    public void connect(ServerConnectRequest request) { throw new UnsupportedOperationException(); }
    @Override
    public int getPing() { throw new UnsupportedOperationException(); }
    @Override
    public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException(); }
    @Override
    public PendingConnection getPendingConnection() { throw new UnsupportedOperationException(); }
    @Override
    public void chat(String message) { throw new UnsupportedOperationException(); }
    @Override
    public ServerInfo getReconnectServer() { throw new UnsupportedOperationException(); }
    @Override
    public void setReconnectServer(ServerInfo server) { throw new UnsupportedOperationException(); }
    @Override
    @Deprecated
    public String getUUID() { throw new UnsupportedOperationException(); }
    @Override
    public Locale getLocale() { throw new UnsupportedOperationException(); }
    @Override
    public byte getViewDistance() { throw new UnsupportedOperationException(); }
    @Override
    public ChatMode getChatMode() { throw new UnsupportedOperationException(); }
    @Override
    public boolean hasChatColors() { throw new UnsupportedOperationException(); }
    @Override
    public SkinConfiguration getSkinParts() { throw new UnsupportedOperationException(); }
    @Override
    public MainHand getMainHand() { throw new UnsupportedOperationException(); }
    @Override
    public void setTabHeader(BaseComponent header, BaseComponent footer) { throw new UnsupportedOperationException(); }
    @Override
    public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { throw new UnsupportedOperationException(); }
    @Override
    public void resetTabHeader() { throw new UnsupportedOperationException(); }
    @Override
    public void sendTitle(Title title) { throw new UnsupportedOperationException(); }
    @Override
    public boolean isForgeUser() { throw new UnsupportedOperationException(); }
    @Override
    public Map<String, String> getModList() { throw new UnsupportedOperationException(); }
    @Override
    public Scoreboard getScoreboard() { throw new UnsupportedOperationException(); }
    @Override
    public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw new UnsupportedOperationException(); }
    @Override
    public void storeCookie(String cookie, byte[] data) { throw new UnsupportedOperationException(); }
    @Override
    public void transfer(String host, int port) { throw new UnsupportedOperationException(); }
    @Override
    public String getClientBrand() { throw new UnsupportedOperationException(); }
    @Override
    public void clearDialog() { throw new UnsupportedOperationException(); }
    @Override
    public void showDialog(Dialog dialog) { throw new UnsupportedOperationException(); }
    @Override
    public void sendServerLinks(List<ServerLink> links) { throw new UnsupportedOperationException(); }
    @Override
    public InetSocketAddress getAddress() { throw new UnsupportedOperationException(); }
    @Override
    public SocketAddress getSocketAddress() { throw new UnsupportedOperationException(); }
    @Override
    @Deprecated
    public void disconnect(String reason) { throw new UnsupportedOperationException(); }
    @Override
    public void disconnect(BaseComponent... reason) { throw new UnsupportedOperationException(); }
    @Override
    public void disconnect(BaseComponent reason) { throw new UnsupportedOperationException(); }
    @Override
    public boolean isConnected() { throw new UnsupportedOperationException(); }
    @Override
    public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
