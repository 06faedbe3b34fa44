// Stand-in for Bukkit 1.8.8's SimplePluginManager and JavaPluginLoader: plugins from plugin.yml, and events.
package org.bukkit.plugin;

import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
    private static final Logger LOG = Logger.getLogger("Minecraft");
    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();

    public SimplePluginManager(Server server) {
        this.server = server;
    }

    public synchronized Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public synchronized Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    public synchronized void clearPlugins() { plugins.clear(); }

    // Each file is a plugin jar, or a folder that holds plugin.yml and the plugin's resources; the classes
    // come from loader. Data folders are <folder>/<name>.
    public void loadPlugins(ClassLoader loader, File folder, List<File> files) {
        Map<PluginDescriptionFile, File> left = new LinkedHashMap<>();
        for (File file : files) {
            try (Reader reader = new InputStreamReader((file.isDirectory() ? new File(file, "plugin.yml").toURI().toURL()
                    : new URL("jar:" + file.toURI() + "!/plugin.yml")).openStream(), StandardCharsets.UTF_8)) {
                left.put(new PluginDescriptionFile(reader), file);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Could not load '" + file + "'", e);
            }
        }
        // Dependencies first: each pass loads the plugins whose dependencies are loaded
        for (boolean progress = true; progress; ) {
            progress = false;
            for (Iterator<Map.Entry<PluginDescriptionFile, File>> it = left.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<PluginDescriptionFile, File> e = it.next();
                if (!e.getKey().getDepend().stream().allMatch(name -> getPlugin(name) != null)) continue;
                it.remove();
                progress = true;
                load(e.getKey(), e.getValue(), loader, folder);
            }
        }
        for (File file : left.values()) LOG.severe("Could not load '" + file + "': Unknown dependency");
    }

    private void load(PluginDescriptionFile description, File file, ClassLoader loader, File folder) {
        try {
            JavaPlugin.prepare(server, description, new File(folder, description.getName()), file);
            Plugin plugin = (Plugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.getLogger().info("Loading " + description.getName() + " v" + description.getVersion());
            plugin.onLoad();
            synchronized (this) {
                plugins.add(plugin);
            }
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Could not load '" + file + "'", e);
        }
    }

    /**
     * Fires every event without locking or thread checks; Bukkit runs synchronous events while
     * holding the manager's lock and rejects asynchronous ones from the primary thread.
     */
    public void callEvent(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + registration.getPlugin().getName(), e);
            }
        }
    }

    /**
     * Does not check that the plugin is enabled; Bukkit throws IllegalPluginAccessException for a
     * disabled plugin.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.getParameterCount() != 1) continue;
            Class<?> type = method.getParameterTypes()[0];
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                try {
                    if (type.isInstance(event)) method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            try {
                // The event class's static getHandlerList, or the nearest superclass's
                HandlerList handlers = (HandlerList) type.getMethod("getHandlerList").invoke(null);
                handlers.register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Unable to find handler list for event " + type.getName(), e);
            }
        }
    }
}
