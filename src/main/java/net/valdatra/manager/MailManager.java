/*
 * Stores each player's mailbox as one YAML file named by UUID in a mailboxes folder: the items, a
 * public flag and a list of favorite players. Every public method goes through loadMailData, which
 * reads a file at most once and then serves the same MailData from a concurrent cache. Each
 * mutator changes the cached object and then rewrites that player's whole file at once. getMail
 * and getFavorites return the live cached lists, so a caller that edits them directly changes the
 * cache, but the file is written only at the next mutating call or at saveAll.
 */
package net.valdatra.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.valdatra.ItemMailBoxPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class MailManager {

    private final ItemMailBoxPlugin plugin;
    private final File dataFolder;

    // UUID -> MailData (in-memory cache)
    private final Map<UUID, MailData> cache = new ConcurrentHashMap<>();

    public MailManager(ItemMailBoxPlugin plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "mailboxes");
        // The folder is created here so that saveMailData can later write files into it.
        if (!dataFolder.exists()) dataFolder.mkdirs();
    }

    // ── Mail operations ──

    public List<ItemStack> getMail(UUID playerId) {
        return loadMailData(playerId).items;
    }

    public boolean isPublic(UUID playerId) {
        return loadMailData(playerId).isPublic;
    }

    public void setPublic(UUID playerId, boolean value) {
        MailData data = loadMailData(playerId);
        data.isPublic = value;
        saveMailData(playerId, data);
    }

    public void addMail(UUID playerId, ItemStack... items) {
        MailData data = loadMailData(playerId);
        Collections.addAll(data.items, items);
        saveMailData(playerId, data);
    }

    public void addMail(UUID playerId, List<ItemStack> items) {
        MailData data = loadMailData(playerId);
        data.items.addAll(items);
        saveMailData(playerId, data);
    }

    public ItemStack removeMail(UUID playerId, int index) {
        MailData data = loadMailData(playerId);
        // An out-of-range index returns null and leaves the file untouched.
        if (index < 0 || index >= data.items.size()) return null;
        // Later items shift down one place. For example, if items 0, 1 and 2 exist and index 1 is
        // removed, the old item 2 becomes index 1, and the file is rewritten with items.0 and
        // items.1.
        ItemStack removed = data.items.remove(index);
        saveMailData(playerId, data);
        return removed;
    }

    // ── Favorites ──

    public List<FavoriteEntry> getFavorites(UUID playerId) {
        return loadMailData(playerId).favorites;
    }

    public void addFavorite(UUID playerId, UUID targetId, String targetName) {
        MailData data = loadMailData(playerId);
        for (FavoriteEntry fav : data.favorites) {
            // Duplicates are detected by UUID alone, and a duplicate returns without saving, so
            // the stored name is not updated.
            if (fav.uuid.equals(targetId)) return; // already exists
        }
        data.favorites.add(new FavoriteEntry(targetId, targetName));
        saveMailData(playerId, data);
    }

    public void removeFavorite(UUID playerId, UUID targetId) {
        MailData data = loadMailData(playerId);
        // The file is rewritten even when nothing matched.
        data.favorites.removeIf(fav -> fav.uuid.equals(targetId));
        saveMailData(playerId, data);
    }

    public boolean isFavorite(UUID playerId, UUID targetId) {
        return loadMailData(playerId).favorites.stream().anyMatch(fav -> fav.uuid.equals(targetId));
    }

    // ── Save all ──

    public void saveAll() {
        // Rewrites every player loaded since startup, including players whose data has not
        // changed.
        for (Map.Entry<UUID, MailData> entry : cache.entrySet()) {
            saveMailData(entry.getKey(), entry.getValue());
        }
    }

    // ── Offline player resolution ──

    /**
     * Find UUID of a player by name among the favorites of cached mail data.
     * Returns null if no match is found.
     */
    public UUID resolveOfflinePlayer(String name) {
        // Only players already in the cache are searched, and a name is found only if it appears
        // in someone's favorites. The comparison ignores case, and the first match is returned.
        for (Map.Entry<UUID, MailData> entry : cache.entrySet()) {
            for (FavoriteEntry fav : entry.getValue().favorites) {
                if (fav.name.equalsIgnoreCase(name)) return fav.uuid;
            }
        }
        return null;
    }

    // ── Internal data loading/saving ──

    private MailData loadMailData(UUID playerId) {
        // Once a player is cached, later disk edits to that file are not seen by this manager.
        if (cache.containsKey(playerId)) return cache.get(playerId);

        File file = getFile(playerId);
        MailData data = new MailData();

        if (file.exists()) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // A player with no file gets a fresh MailData, whose public flag is also false.
            data.isPublic = yaml.getBoolean("public", false);

            // Load items
            ConfigurationSection itemsSection = yaml.getConfigurationSection("items");
            if (itemsSection != null) {
                for (String key : itemsSection.getKeys(false)) {
                    // Item keys are the indexes written by saveMailData. Items are added in the
                    // order the section returns its keys, and entries that do not deserialize are
                    // skipped.
                    ItemStack item = yaml.getItemStack("items." + key);
                    if (item != null) data.items.add(item);
                }
            }

            // Load favorites
            List<Map<?, ?>> favList = yaml.getMapList("favorites");
            if (favList != null) {
                for (Map<?, ?> map : favList) {
                    Object uuidObj = map.get("uuid");
                    Object nameObj = map.get("name");
                    // Favorites that lack a uuid or name, or whose uuid string is not a valid
                    // UUID, are dropped silently instead of stopping the load.
                    if (uuidObj != null && nameObj != null) {
                        try {
                            UUID uuid = UUID.fromString(uuidObj.toString());
                            data.favorites.add(new FavoriteEntry(uuid, nameObj.toString()));
                        } catch (IllegalArgumentException ignored) {}
                    }
                }
            }
        }

        // Empty data for a player with no file is cached too, so later calls do not check the disk
        // again.
        cache.put(playerId, data);
        return data;
    }

    private void saveMailData(UUID playerId, MailData data) {
        File file = getFile(playerId);
        // A fresh YamlConfiguration replaces the whole file, so items removed from the list
        // disappear from disk.
        YamlConfiguration yaml = new YamlConfiguration();

        yaml.set("public", data.isPublic);

        // Save items
        for (int i = 0; i < data.items.size(); i++) {
            yaml.set("items." + i, data.items.get(i));
        }

        // Save favorites
        List<Map<String, String>> favList = new ArrayList<>();
        for (FavoriteEntry fav : data.favorites) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("uuid", fav.uuid.toString());
            map.put("name", fav.name);
            favList.add(map);
        }
        yaml.set("favorites", favList);

        try {
            yaml.save(file);
        } catch (IOException e) {
            // On failure, the in-memory data stays changed while the file keeps its earlier
            // contents.
            plugin.getLogger().severe("Could not save mailbox for " + playerId + ": " + e.getMessage());
        }
    }

    private File getFile(UUID playerId) {
        return new File(dataFolder, playerId.toString() + ".yml");
    }

    // ── Inner classes ──

    public static class FavoriteEntry {
        private final UUID uuid;
        private final String name;

        public FavoriteEntry(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        public UUID getUuid() { return uuid; }
        public String getName() { return name; }
    }

    /**
     * The single mutable record per player shared through the cache. All reads and writes for that
     * player work on this same object.
     */
    private static class MailData {
        boolean isPublic = false;
        List<ItemStack> items = new ArrayList<>();
        List<FavoriteEntry> favorites = new ArrayList<>();
    }
}
