// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, HumanEntity whoClicked, Set<Integer> rawSlots) {
        super(view, whoClicked);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() { return rawSlots; }
}
