// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit;

import java.util.UUID;

import console.ConsoleServer;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private Bukkit() {}

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    /** A player never seen has no name. */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        // Only players seen since this server started are known here, so after a restart a null
        // name comes back where Paper recalls past players.
        for (Player p : ConsoleServer.current.players.values())
            if (p.getUniqueId().equals(uuid)) return p;
        return new OfflinePlayer(uuid, null);
    }

    public static Player getPlayer(UUID uuid) {
        OfflinePlayer p = getOfflinePlayer(uuid);
        return p instanceof Player player && player.isOnline() ? player : null;
    }

    public static Player getPlayerExact(String name) {
        Player p = ConsoleServer.current.players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public static PluginManager getPluginManager() {
        return ConsoleServer.current.pluginManager;
    }
}
