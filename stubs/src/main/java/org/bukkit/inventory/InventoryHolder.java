// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
