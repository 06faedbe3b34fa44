// Stand-in for BungeeCord's server entry (bungeecord-proxy, not served): a named backend server and the
// players on it.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeServerInfo implements ServerInfo {
    private final String name;
    private final Set<ProxiedPlayer> players = new CopyOnWriteArraySet<>();

    public BungeeServerInfo(String name) {
        this.name = name;
    }

    public void addPlayer(ProxiedPlayer player) {
        players.add(player);
    }

    public void removePlayer(ProxiedPlayer player) {
        players.remove(player);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Each of the nine methods below throws UnsupportedOperationException in this stub, unlike
     * BungeeCord, whose server entry returns its configured address, MOTD and access rules and
     * really sends plugin data and pings.
     */
    @Override
    public InetSocketAddress getAddress() { throw new UnsupportedOperationException(); }
    @Override
    public SocketAddress getSocketAddress() { throw new UnsupportedOperationException(); }
    @Override
    public String getMotd() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isRestricted() { throw new UnsupportedOperationException(); }
    @Override
    public String getPermission() { throw new UnsupportedOperationException(); }
    @Override
    public boolean canAccess(CommandSender sender) { throw new UnsupportedOperationException(); }
    @Override
    public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException(); }
    @Override
    public boolean sendData(String channel, byte[] data, boolean queue) { throw new UnsupportedOperationException(); }
    @Override
    public void ping(Callback<ServerPing> callback) { throw new UnsupportedOperationException(); }
}
