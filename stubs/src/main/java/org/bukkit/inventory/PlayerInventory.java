// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** A player's 36 slots. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(null, 36, Component.text("Inventory"));
    }
}
