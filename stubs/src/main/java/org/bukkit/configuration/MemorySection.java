// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        root = (Configuration) this;
        fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        root = parent.getRoot();
        fullPath = child(parent.getCurrentPath(), path);
    }

    private static String child(String base, String key) {
        return base.isEmpty() ? key : base + '.' + key;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        keys(result, "", deep);
        return result;
    }

    private void keys(Set<String> out, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection) ((MemorySection) e.getValue()).keys(out, prefix + e.getKey() + '.', true);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getCurrentPath() {
        return fullPath;
    }

    public Configuration getRoot() {
        return root;
    }

    private Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(child(fullPath, path));
    }

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        // A null path throws NullPointerException here, whereas Bukkit's check throws
        // IllegalArgumentException.
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object result = map.get(path);
            return result == null ? def : result;
        }
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        return section == null ? def : section.get(path.substring(dot + 1), def);
    }

    private ConfigurationSection sectionFor(String node) {
        ConfigurationSection section = getConfigurationSection(node);
        return section == null ? createSection(node) : section;
    }

    public void set(String path, Object value) {
        // The path separator is always '.' here, whereas Bukkit reads it from the root's options,
        // which default to '.'.
        int dot = path.indexOf('.');
        if (dot >= 0) sectionFor(path.substring(0, dot)).set(path.substring(dot + 1), value);
        else if (value == null) map.remove(path);
        else map.put(path, value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) return sectionFor(path.substring(0, dot)).createSection(path.substring(dot + 1));
        MemorySection result = new MemorySection(this, path);
        map.put(path, result);
        return result;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val == null ? def : val.toString();
    }

    private static Number num(Object val, Number def) {
        return val instanceof Number ? (Number) val : def;
    }

    public int getInt(String path) {
        return getInt(path, num(getDefault(path), 0).intValue());
    }

    public int getInt(String path, int def) {
        return num(get(path, def), def).intValue();
    }

    public long getLong(String path) {
        return getLong(path, num(getDefault(path), 0).longValue());
    }

    public long getLong(String path, long def) {
        return num(get(path, def), def).longValue();
    }

    public double getDouble(String path) {
        Object def = getDefault(path);
        return num(get(path, def), num(def, 0)).doubleValue();
    }

    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def instanceof Boolean && (Boolean) def;
    }

    public List<?> getList(String path) {
        Object def = getDefault(path);
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def instanceof List ? (List<?>) def : null;
    }

    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        }
        return result;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        return get(path, getDefault(path)) instanceof ConfigurationSection ? createSection(path) : null;
    }

    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
