// Stand-in for the BungeeCord proxy itself (bungeecord-proxy, not served), on the real API's
// PluginManager, event bus and YAML configuration. main(folder) starts it, loads and enables the
// plugins in folder/plugins, runs console lines until "end", then stops.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.scheduler.BungeeScheduler;

public class BungeeCord extends ProxyServer {
    private final File folder;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final BungeeScheduler scheduler = new BungeeScheduler();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final Map<UUID, ProxiedPlayer> players = new ConcurrentHashMap<>();

    public BungeeCord(File folder) {
        this.folder = folder;
        Formatter formatter = new SimpleFormatter();
        logger.setUseParentHandlers(false);
        // Records go only to standard output, as the level, a colon, the message and any stack
        // trace, where BungeeCord itself also writes a log file.
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + ": " + formatter.formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new BungeeCord(new File(args.length > 0 ? args[0] : "."));
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("end")) {
            try {
                proxy.console(line.trim());
            } catch (Exception e) {
                proxy.logger.log(Level.WARNING, "Error in console command " + line, e);
            }
        }
        proxy.stop();
        System.exit(0);
    }

    public void start() {
        // Only the plugins are brought up here: no config is read and no listener is bound, unlike
        // the real proxy's start.
        getPluginsFolder().mkdirs();
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /**
     * A console line: the host actions "connect PLAYER SERVER", "backend PLAYER TAG HEX" (the player's
     * server sends a plugin message), "client PLAYER TAG HEX" (the player sends one to its server) and
     * "sent PLAYER" (prints and clears what the player's server connection was sent), else a command.
     */
    public void console(String line) {
        String[] a = line.split(" ");
        if (a[0].equals("connect") && a.length == 3) {
            connect(a[1], a[2]);
        } else if ((a[0].equals("backend") || a[0].equals("client")) && a.length == 4) {
            UserConnection player = (UserConnection) getPlayer(a[1]);
            byte[] data = hex(a[3]);
            if (a[0].equals("backend")) ((ServerConnection) player.getServer()).pluginMessage(a[2], data);
            else player.pluginMessage(a[2], data);
        } else if (a[0].equals("sent") && a.length == 2) {
            List<Map.Entry<String, byte[]>> sent = ((ServerConnection) getPlayer(a[1]).getServer()).getSent();
            if (sent.isEmpty()) System.out.println("sent: none");
            for (Map.Entry<String, byte[]> e : sent) System.out.println("sent: " + e.getKey() + " " + hex(e.getValue()));
            sent.clear();
        } else if (!pluginManager.dispatchCommand(getConsole(), line)) {
            getConsole().sendMessage(ChatColor.RED + "Command not found");
        }
    }

    /** A player connects to a server, each made on first use. */
    public UserConnection connect(String player, String server) {
        ProxiedPlayer p = getPlayer(player);
        UserConnection user = p != null ? (UserConnection) p : new UserConnection(player);
        players.put(user.getUniqueId(), user);
        // Servers are made on demand by name, where the real proxy knows only the servers listed
        // in its config.
        user.connect(servers.computeIfAbsent(server, BungeeServerInfo::new));
        return user;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    @Override
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            scheduler.cancel(plugin);
        }
        scheduler.shutdown();
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        // A fixed string, where the real proxy reports its build version.
        return "stand-in";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Only no_permission has text and args are ignored; any other key comes back as itself,
        // where BungeeCord looks the key up in its message bundle and formats it with args.
        return name.equals("no_permission") ? ChatColor.RED + "You do not have permission to execute this command!" : name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        for (ProxiedPlayer p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.unmodifiableCollection(channels);
    }

    @Override
    public CommandSender getConsole() {
        return ConsoleCommandSender.getInstance();
    }

    @Override
    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    @Override
    public BungeeScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        getConsole().sendMessage(message);
        for (ProxiedPlayer p : players.values()) p.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent message) {
        broadcast(new BaseComponent[]{message});
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty, where BungeeCord takes this list from its config.
        return Collections.emptySet();
    }

    @Override
    public ProxyConfig getConfig() {
        // A new Config with fixed values on every call, not settings read from a config file.
        return new Config();
    }

    @Override
    public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override
    @Deprecated
    public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override
    public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override
    public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override
    public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override
    public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override
    public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw new UnsupportedOperationException(); }
    @Override
    public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override
    public Unsafe unsafe() { throw new UnsupportedOperationException(); }

    /** The proxy's settings that PluginManager reads: commands are not logged and none is disabled. */
    private class Config implements ProxyConfig {
        @Override
        public boolean isLogCommands() {
            return false;
        }

        @Override
        public Collection<String> getDisabledCommands() {
            return BungeeCord.this.getDisabledCommands();
        }

        @Override
        public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
        @Override
        public int getTimeout() { throw new UnsupportedOperationException(); }
        @Override
        public String getUuid() { throw new UnsupportedOperationException(); }
        @Override
        public Collection<ListenerInfo> getListeners() { throw new UnsupportedOperationException(); }
        @Override
        public boolean isOnlineMode() { throw new UnsupportedOperationException(); }
        @Override
        public int getRemotePingCache() { throw new UnsupportedOperationException(); }
        @Override
        public int getPlayerLimit() { throw new UnsupportedOperationException(); }
        @Override
        public int getServerConnectTimeout() { throw new UnsupportedOperationException(); }
        @Override
        public int getRemotePingTimeout() { throw new UnsupportedOperationException(); }
        @Override
        public int getThrottle() { throw new UnsupportedOperationException(); }
        @Override
        public boolean isIpForward() { throw new UnsupportedOperationException(); }
        @Override
        @Deprecated
        public String getFavicon() { throw new UnsupportedOperationException(); }
        @Override
        public Favicon getFaviconObject() { throw new UnsupportedOperationException(); }
    }
}
