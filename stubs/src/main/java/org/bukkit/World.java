// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

import console.ConsoleServer;

public class World {

    /**
     * Prints only; Bukkit spawns and returns the dropped Item.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        ConsoleServer.current.out.println("* dropped " + item.getType() + " x" + item.getAmount() + " at " + location);
    }
}
