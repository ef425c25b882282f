/*
 * Reads mailbox settings, key-item settings and chat messages from the plugin's configuration,
 * substituting defaults for missing or out-of-range values. Every getter reads the cached
 * FileConfiguration field at call time, so values change only after reload swaps that field.
 * String values pass through color, which turns '&' codes into Minecraft color codes. getKeyItem
 * assembles the key ItemStack from the material, name and lore getters.
 */
package net.valdatra.manager;

import java.util.List;
import java.util.stream.Collectors;

import net.valdatra.ItemMailBoxPlugin;
import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class ConfigManager {

    private final ItemMailBoxPlugin plugin;
    /**
     * Replaced by reload, so callers always read through this manager rather than holding their
     * own config reference.
     */
    private FileConfiguration config;

    public ConfigManager(ItemMailBoxPlugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public void reload() {
        // The plugin's config has to be re-read from disk first; otherwise getConfig would hand
        // back the same stale values.
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    // ── Key setting ──

    public boolean isRequireKey() {
        return config.getBoolean("require-key", false);
    }

    public Material getKeyMaterial() {
        String mat = config.getString("key-item", "TRIPWIRE_HOOK");
        // Names that Bukkit cannot match give null, so a typo such as "TRIPWIRE" falls back to
        // TRIPWIRE_HOOK instead of failing.
        Material m = Material.matchMaterial(mat);
        return m != null ? m : Material.TRIPWIRE_HOOK;
    }

    public String getKeyName() {
        return color(config.getString("key-name", "&6Mail Key"));
    }

    public List<String> getKeyLore() {
        // A missing key-lore entry gives an empty list, so the key item simply has no lore lines.
        return config.getStringList("key-lore").stream()
                .map(this::color)
                .collect(Collectors.toList());
    }

    public ItemStack getKeyItem() {
        ItemStack key = ItemStack.of(getKeyMaterial());
        key.editMeta(meta -> {
            meta.displayName(Component.text(getKeyName()));
            meta.lore(getKeyLore().stream()
                    .map(Component::text)
                    .collect(Collectors.toList()));
        });
        return key;
    }

    // ── Mailbox setting ──

    public boolean isAllowPublic() {
        return config.getBoolean("allow-public", true);
    }

    public int getMaxMailboxSize() {
        // Clamps the size to 9 through 54. For example, 100 becomes 54, 3 becomes 9 and 27 stays
        // 27.
        return Math.min(54, Math.max(9, config.getInt("max-mailbox-size", 54)));
    }

    public int getSendCooldown() {
        // Negative values are raised to 0.
        return Math.max(0, config.getInt("send-cooldown", 0));
    }

    public String getMailboxTitle() {
        return color(config.getString("mailbox-title", "&8✉ Your Mailbox"));
    }

    public String getSendTitle() {
        return color(config.getString("send-title", "&8✉ Send Items"));
    }

    public String getViewTitle() {
        return color(config.getString("view-title", "&8✉ %player%'s Mailbox"));
    }

    // ── Messages ──

    public String getMessage(String key) {
        String prefix = color(config.getString("messages.prefix", "&8[&aMailBox&8] &7"));
        String msg = config.getString("messages." + key);
        // A missing message key still prints with the prefix, followed by a red "Message not
        // found: " and the key name.
        if (msg == null) return prefix + color("&cMessage not found: ") + key;
        return prefix + color(msg);
    }

    public String getPrefix() {
        return color(config.getString("messages.prefix", "&8[&aMailBox&8] &7"));
    }

    public List<String> getHelpList() {
        return config.getStringList("messages.help-list").stream()
                .map(this::color)
                .collect(Collectors.toList());
    }

    // ── Utility ──

    public String color(String text) {
        // A null input gives an empty string, so callers never receive null from the getters that
        // use this.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
