// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    private ItemStack(Material type, int amount, ItemMeta meta) {
        this.type = type;
        this.amount = amount;
        this.meta = meta;
    }

    public static ItemStack of(Material type) { return of(type, 1); }
    public static ItemStack of(Material type, int amount) { return new ItemStack(type, amount, null); }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /** Null while no meta was set. */
    public ItemMeta getItemMeta() { return meta; }

    /** A PLAYER_HEAD's meta is a SkullMeta. */
    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        if (meta == null) meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        editor.accept(meta);
        return true;
    }

    /** Same type and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount, meta == null ? null : meta.clone());
    }

    /** The stack as a map of plain values, as it is written to YAML. */
    public Map<String, Object> serialize() {
        // Only the type, amount and plain name and lore text are written here, unlike Bukkit,
        // which writes the whole meta.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.displayName() instanceof TextComponent name) map.put("name", name.content());
        if (meta != null && meta.lore() != null)
            map.put("lore", meta.lore().stream().map(line -> ((TextComponent) line).content()).toList());
        return map;
    }

    /** Reads back what serialize wrote; null when the type is unknown. */
    public static ItemStack deserialize(Map<?, ?> map) {
        Material type = Material.matchMaterial(String.valueOf(map.get("type")));
        if (type == null) return null;
        ItemStack item = of(type, map.get("amount") instanceof Number n ? n.intValue() : 1);
        if (map.get("name") != null) item.editMeta(meta -> meta.displayName(Component.text(map.get("name").toString())));
        if (map.get("lore") instanceof List<?> lore)
            item.editMeta(meta -> meta.lore(lore.stream().map(line -> Component.text(line.toString())).toList()));
        return item;
    }
}
