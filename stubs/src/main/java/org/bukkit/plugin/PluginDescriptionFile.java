// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private List<String> depend = Collections.emptyList();
    private Map<String, Map<String, Object>> commands = Collections.emptyMap();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    /**
     * Bad input throws IllegalArgumentException here; Bukkit throws InvalidDescriptionException,
     * rejects odd name characters and turns spaces into underscores.
     */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(loaded instanceof Map)) throw new IllegalArgumentException("plugin.yml is not a map");
        Map<?, ?> map = (Map<?, ?>) loaded;
        name = required(map, "name");
        main = required(map, "main");
        version = required(map, "version");
        if (map.get("depend") instanceof List) {
            // A mutable list here; Bukkit's is immutable.
            depend = new ArrayList<>();
            for (Object o : (List<?>) map.get("depend")) depend.add(o.toString());
        }
        if (map.get("commands") instanceof Map) {
            commands = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Object v = e.getValue();
                commands.put(e.getKey().toString(), v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>());
            }
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object v = map.get(key);
        if (v == null) throw new IllegalArgumentException(key + " is not defined");
        return v.toString();
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
