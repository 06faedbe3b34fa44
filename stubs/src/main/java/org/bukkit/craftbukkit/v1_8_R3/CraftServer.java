// Stand-in for CraftBukkit 1.8.8's CraftServer (and ProtocolLib's manager): runs plugins from their plugin.yml.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.*;
import org.bukkit.craftbukkit.v1_8_R3.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboard;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Runs Bukkit plugins in one JVM with no game behind them. The constructor registers the server
 * with Bukkit, along with a ProtocolLib manager that hands each packet straight to
 * CraftPlayer.receive. start loads and enables the plugins and registers their commands, tick
 * drives the scheduler, and stop undoes this in reverse order. join and quit fire the player
 * events and keep online players apart from every player ever seen. Unlike CraftBukkit,
 * getMaxPlayers is fixed at 20, getOnlinePlayers returns a copy instead of a live unmodifiable
 * view, and dispatchCommand catches a command's exception itself rather than letting a
 * CommandException reach its caller.
 */
public final class CraftServer implements Server {
    private static final Logger LOG = Logger.getLogger("Minecraft");
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final CraftScheduler scheduler = new CraftScheduler();
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftScoreboard mainScoreboard = new CraftScoreboard();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>(), seen = new HashMap<>();
    public final Console console = new Console();
    private volatile boolean running;
    private int spawnRadius = 16, idleTimeout;

    // Prints what it is sent, and keeps it.
    public static final class Console implements ConsoleCommandSender {
        public final List<String> messages = new CopyOnWriteArrayList<>();

        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(ChatColor.stripColor(message));
        }

        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String name) { return true; }
        public boolean isOp() { return true; }
    }

    // The one server of this JVM (Bukkit refuses a second); it can be started and stopped again.
    public CraftServer() {
        Bukkit.setServer(this);
        ProtocolLibrary.setProtocolManager(new ProtocolManager() {
            public PacketContainer createPacket(PacketType type) { return new PacketContainer(type); }
            public void sendServerPacket(Player receiver, PacketContainer packet) { ((CraftPlayer) receiver).receive(packet); }
            public void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) { ((CraftPlayer) receiver).receive(packet); }
        });
        worlds.add(new CraftWorld("world", null));
    }

    // Loads the plugins (each file a jar, or a folder that holds a plugin.yml), their data folders in
    // <folder>/plugins, and enables them.
    public void start(File folder, ClassLoader loader, List<File> files) {
        running = true;
        pluginManager.loadPlugins(loader, new File(folder, "plugins"), files);
        for (Plugin plugin : pluginManager.getPlugins()) {
            commandMap.registerAll(plugin.getName(), PluginCommandYamlParser.parse(plugin));
            setEnabled(plugin, true);
        }
    }

    // Disables the plugins in reverse, releasing their tasks, listeners and channels, then forgets them,
    // their commands and the players.
    public void stop() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            setEnabled(plugins[i], false);
            scheduler.cancelTasks(plugins[i]);
            HandlerList.unregisterAll(plugins[i]);
            messenger.unregisterIncomingPluginChannel(plugins[i]);
            messenger.unregisterOutgoingPluginChannel(plugins[i]);
        }
        pluginManager.clearPlugins();
        commandMap.clearCommands();
        players.clear();
        running = false;
    }

    private static void setEnabled(Plugin plugin, boolean enabled) {
        String name = plugin.getName() + " v" + plugin.getDescription().getVersion();
        plugin.getLogger().info((enabled ? "Enabling " : "Disabling ") + name);
        try {
            ((JavaPlugin) plugin).setEnabled(enabled);
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + name, e);
        }
    }

    public boolean isRunning() { return running; }
    public void tick() { scheduler.tick(); }

    // A player logging in (in offline mode, where the UUID comes from the name) at the first world's spawn.
    public CraftPlayer join(String name) {
        CraftPlayer player = new CraftPlayer(name, offlineId(name), ((CraftWorld) worlds.get(0)).getSpawnLocation(), mainScoreboard);
        players.put(player.getUniqueId(), player);
        seen.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(CraftPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
            if (sender instanceof Player) sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return false;
    }

    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public int getMaxPlayers() { return 20; }
    public int getSpawnRadius() { return spawnRadius; }
    public void setSpawnRadius(int value) { spawnRadius = value; }
    public int getIdleTimeout() { return idleTimeout; }
    public void setIdleTimeout(int threshold) { idleTimeout = threshold; }
    public SimplePluginManager getPluginManager() { return pluginManager; }
    public CraftScheduler getScheduler() { return scheduler; }
    public StandardMessenger getMessenger() { return messenger; }
    public ScoreboardManager getScoreboardManager() { return () -> mainScoreboard; }
    public ItemFactory getItemFactory() { return CraftMetaItem::of; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    public Console getConsoleSender() { return console; }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equalsIgnoreCase(name)) return w;
        return null;
    }

    public World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name());
        if (world == null) worlds.add(world = new CraftWorld(creator.name(), creator.generator()));
        return world;
    }

    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    // A player seen before, or else one the server knows only by name, or only by UUID.
    public OfflinePlayer getOfflinePlayer(String name) {
        for (CraftPlayer p : seen.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return new CraftPlayer(name, offlineId(name), null, null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return seen.containsKey(id) ? seen.get(id) : new CraftPlayer(null, id, null, null);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        return new CraftInventory(owner, size, title);
    }

    // Arguments: the server's folder. Runs the jars in its plugins folder, a tick every 50 ms, and the
    // console's commands on the main thread until `stop`.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: [%3$s] %5$s%6$s%n");
        File folder = new File(args.length > 0 ? args[0] : ".");
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<File> files = Arrays.asList(jars == null ? new File[0] : jars);
        URL[] urls = new URL[files.size()];
        for (int i = 0; i < urls.length; i++) urls[i] = files.get(i).toURI().toURL();
        CraftServer server = new CraftServer();
        server.start(folder, new URLClassLoader(urls, CraftServer.class.getClassLoader()), files);
        LOG.info("Done; type \"stop\" to stop");
        boolean[] stopping = {false};
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.scheduler.runTask(null, () -> server.dispatchCommand(server.console, command));
                }
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Could not read the console", e);
            }
            server.scheduler.runTask(null, () -> stopping[0] = true);
        });
        reader.setDaemon(true);
        reader.start();
        while (!stopping[0]) {
            long start = System.currentTimeMillis();
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        server.stop();
        System.exit(0);
    }
}
