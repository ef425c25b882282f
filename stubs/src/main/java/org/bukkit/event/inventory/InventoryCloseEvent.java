// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view, HumanEntity player) {
        super(view, player);
    }

    public HumanEntity getPlayer() { return player(); }
}
