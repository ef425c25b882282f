// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import console.ConsoleServer;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements HumanEntity, CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    public boolean online;
    public boolean op;

    /** The UUID is made from the name, as an offline-mode server makes it. */
    public Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public boolean isOnline() { return online; }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return openView; }
    public World getWorld() { return ConsoleServer.current.world; }
    public Location getLocation() { return new Location(getName()); }

    /**
     * Every permission follows op here, unlike Bukkit, where each permission's own setting
     * decides.
     */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) {
        ConsoleServer.current.out.println("[" + getName() + "] " + ConsoleServer.plain(message));
    }

    /** An inventory already open is closed first, with its close event, as the server does. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        ConsoleServer.current.pluginManager.callEvent(new InventoryCloseEvent(view, this));
    }
}
