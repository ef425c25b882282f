// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.inventory;

/** What a player has open: the top inventory, above the player's own. */
public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() { return top; }
}
