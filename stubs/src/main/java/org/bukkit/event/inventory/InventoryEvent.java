// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An event on a player's open view; its inventory is the view's top inventory. */
public abstract class InventoryEvent {
    private final InventoryView view;
    private final HumanEntity player;
    /**
     * Close events can be cancelled here, unlike Bukkit.
     */
    private boolean cancelled;

    protected InventoryEvent(InventoryView view, HumanEntity player) {
        this.view = view;
        this.player = player;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    protected HumanEntity player() { return player; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
