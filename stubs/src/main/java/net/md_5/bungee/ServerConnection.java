// Stand-in for BungeeCord's connection from a player to its backend server (bungeecord-proxy, not
// served): keeps what the proxy sends to the server, and lets the server send plugin messages.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;

public class ServerConnection implements Server {
    private final ServerInfo info;
    private final UserConnection player;
    private final List<Map.Entry<String, byte[]>> sent = new CopyOnWriteArrayList<>();

    public ServerConnection(ServerInfo info, UserConnection player) {
        this.info = info;
        this.player = player;
    }

    /** What was sent to this server, as channel and data, oldest first. */
    public List<Map.Entry<String, byte[]>> getSent() {
        return sent;
    }

    /** The backend server sends a plugin message through the player: fires PluginMessageEvent. */
    public PluginMessageEvent pluginMessage(String tag, byte[] data) {
        // The event is only fired; cancelled or not, nothing is forwarded to the player, unlike
        // the real proxy.
        return ProxyServer.getInstance().getPluginManager().callEvent(new PluginMessageEvent(this, player, tag, data));
    }

    @Override
    public ServerInfo getInfo() {
        return info;
    }

    @Override
    public void sendData(String channel, byte[] data) {
        // Only records the channel and data for getSent instead of writing a packet to a backend.
        sent.add(new AbstractMap.SimpleEntry<>(channel, data));
    }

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
