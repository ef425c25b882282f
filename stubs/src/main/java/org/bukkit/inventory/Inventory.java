// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;

public class Inventory implements Iterable<ItemStack> {
    /**
     * Every type stacks to 64 here, unlike Bukkit, where each type has its own maximum stack size
     * (1 for tools).
     */
    private static final int MAX_STACK = 64;
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder(boolean useSnapshot) { return holder; }
    public Component title() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    /** The live stacks: a change to one shows in the inventory. */
    public ItemStack[] getContents() { return slots; }
    public void clear() { Arrays.fill(slots, null); }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public int firstEmpty() {
        return Arrays.asList(slots).indexOf(null);
    }

    /**
     * Tops up like stacks to 64, then fills empty slots; what does not fit is returned, keyed by
     * the argument's index, with its amount lowered to the leftover.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int k = 0; k < items.length; k++) {
            ItemStack item = items[k];
            int amount = item.getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(item)) {
                    int moved = Math.max(0, Math.min(amount, MAX_STACK - slots[i].getAmount()));
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] == null) {
                    slots[i] = item.clone();
                    slots[i].setAmount(Math.min(amount, MAX_STACK));
                    amount -= slots[i].getAmount();
                }
            }
            if (amount > 0) {
                item.setAmount(amount);
                leftovers.put(k, item);
            }
        }
        return leftovers;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
