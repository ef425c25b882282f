// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Values in nested maps, reached by dotted paths such as "messages.prefix". */
public class ConfigurationSection {
    protected final Map<Object, Object> map;

    @SuppressWarnings("unchecked")
    protected ConfigurationSection(Map<?, ?> map) {
        this.map = (Map<Object, Object>) map;
    }

    /** The keys in file order; only this level's, whatever deep says. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public Object get(String path) {
        Object value = map;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(part);
        }
        return value;
    }

    /** An ItemStack is kept as the map it serializes to. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<Object, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.get(parts[i]);
            if (!(next instanceof Map)) section.put(parts[i], next = new LinkedHashMap<>());
            section = (Map<Object, Object>) next;
        }
        // Setting null stores a null entry that getKeys still lists, unlike Bukkit, which removes
        // the key.
        section.put(parts[parts.length - 1], value instanceof ItemStack item ? item.serialize() : value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection(section) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public List<Map<?, ?>> getMapList(String path) {
        if (!(get(path) instanceof List<?> list)) return List.of();
        return list.stream().filter(Map.class::isInstance).<Map<?, ?>>map(Map.class::cast).toList();
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof Map<?, ?> item ? ItemStack.deserialize(item) : null;
    }
}
