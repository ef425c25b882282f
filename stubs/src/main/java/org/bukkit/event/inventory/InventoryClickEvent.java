// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int rawSlot, boolean rightClick) {
        super(view, whoClicked);
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return player(); }
    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
}
