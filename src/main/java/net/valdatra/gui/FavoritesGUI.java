/*
 * Shows a player's favorite recipients as a paged 54-slot chest of player heads and turns clicks
 * into either removing a favorite or opening the send screen for it. The public open checks for an
 * empty list and then builds page 0. The private open creates the inventory, and populate fills
 * the heads and the bottom control row. The current page lives only in the FavoritesHolder
 * attached to the inventory, so onClick and handleNav read and change it there and refill the same
 * inventory in place. The favorites list is fetched again on each open and click, so the
 * slot-to-entry mapping relies on that list keeping its order between calls.
 */
package net.valdatra.gui;

import java.util.List;

import net.valdatra.ItemMailBoxPlugin;
import net.valdatra.manager.MailManager;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

public class FavoritesGUI implements Listener {

    private final ItemMailBoxPlugin plugin;
    /**
     * Five rows of nine head slots; the sixth row (45-53) is the control row. A head's list index
     * is page * 45 + slot.
     */
    private static final int ITEMS_PER_PAGE = 45; // 0-44

    public FavoritesGUI(ItemMailBoxPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Entry point: with no favorites the player only gets a message and no empty screen is opened.
     */
    public void open(Player player) {
        List<MailManager.FavoriteEntry> favs = plugin.getMailManager().getFavorites(player.getUniqueId());
        if (favs.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("fav-no-favorites"));
            return;
        }
        open(player, 0);
    }

    /**
     * Each call makes a new holder and inventory, so any earlier page state is dropped.
     */
    private void open(Player player, int page) {
        List<MailManager.FavoriteEntry> favs = plugin.getMailManager().getFavorites(player.getUniqueId());
        FavoritesHolder holder = new FavoritesHolder(page);
        Inventory inv = Bukkit.createInventory(holder, 54,
                Component.text("§8✉ Your Favorites"));
        populate(inv, holder, favs);
        player.openInventory(inv);
    }

    private void populate(Inventory inv, FavoritesHolder holder, List<MailManager.FavoriteEntry> favs) {
        inv.clear();

        // Example: 100 favorites on page 2 gives start 90 and end min(135, 100) = 100, so only
        // slots 0-9 get heads and slots 10-44 stay empty after the clear.
        int start = holder.getPage() * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, favs.size());

        // Player heads
        for (int i = start; i < end; i++) {
            MailManager.FavoriteEntry fav = favs.get(i);
            ItemStack head = ItemStack.of(Material.PLAYER_HEAD);
            head.editMeta(meta -> {
                if (meta instanceof SkullMeta skullMeta) {
                    // The skull looks up the favorite's profile by UUID, so it works for players
                    // who are offline.
                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(fav.getUuid()));
                }
                meta.displayName(Component.text("§e" + fav.getName()));
                meta.lore(List.of(
                        Component.text("§7Left-click to send items"),
                        Component.text("§7Right-click to remove")));
            });
            // Shifts the list index back to a slot number, so each page starts at slot 0.
            inv.setItem(i - start, head);
        }

        // Bottom nav
        ItemStack filler = ItemStack.of(Material.GRAY_STAINED_GLASS_PANE);
        filler.editMeta(meta -> meta.displayName(Component.text(" ")));

        ItemStack prev = ItemStack.of(Material.ARROW);
        prev.editMeta(meta -> meta.displayName(Component.text("§aPrevious Page")));
        ItemStack next = ItemStack.of(Material.ARROW);
        next.editMeta(meta -> meta.displayName(Component.text("§aNext Page")));
        ItemStack close = ItemStack.of(Material.BARRIER);
        close.editMeta(meta -> meta.displayName(Component.text("§cClose")));

        // The whole bottom row is filled first, and the arrows and close button then overwrite
        // slots 48-50 where they apply.
        for (int i = ITEMS_PER_PAGE; i < 54; i++)
            inv.setItem(i, filler);

        if (holder.getPage() > 0)
            inv.setItem(48, prev);
        // The next arrow appears only if a later page has entries. With 45 favorites, 1 * 45 < 45
        // is false on page 0, so there is no arrow. With 46 favorites the arrow appears.
        if ((holder.getPage() + 1) * ITEMS_PER_PAGE < favs.size())
            inv.setItem(50, next);
        inv.setItem(49, close);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Strict holder check — never touch inventories that aren't ours
        if (!(event.getInventory().getHolder(false) instanceof FavoritesHolder holder))
            return;
        // The non-player case returns before the cancel, so that click is left as it is.
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        // The cancel comes before the slot checks, so every click in this view is blocked,
        // including clicks and shift-clicks in the player's own inventory below.
        event.setCancelled(true);

        // Raw slots 0-53 are this chest, and higher values are the player's inventory. Clicks
        // outside the window give a negative slot, so both cases stop here.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= 54)
            return;

        if (slot >= ITEMS_PER_PAGE) {
            handleNav(event, holder, player, slot);
            return;
        }

        List<MailManager.FavoriteEntry> favs = plugin.getMailManager().getFavorites(player.getUniqueId());
        // Empty slots on the last page map past the end of the list and are ignored by the bounds
        // check below.
        int index = holder.getPage() * ITEMS_PER_PAGE + slot;
        if (index < 0 || index >= favs.size())
            return;

        MailManager.FavoriteEntry fav = favs.get(index);

        // Only right-clicks (shift-right included) remove. Left, shift-left and any other click
        // type open the send screen.
        if (event.isRightClick()) {
            // Removal shifts later favorites down by one, so the open view's slot mapping is stale
            // until it is rebuilt below.
            plugin.getMailManager().removeFavorite(player.getUniqueId(), fav.getUuid());
            player.sendMessage(plugin.getConfigManager().getMessage("fav-removed")
                    .replace("%player%", fav.getName()));
            reopen(player); // reopen as a fresh GUI on the first page
        } else {
            // The favorites screen is closed before the send screen is opened for the chosen UUID
            // and stored name.
            player.closeInventory();
            plugin.getSendGUI().open(player, fav.getUuid(), fav.getName());
        }
    }

    /**
     * Uses the same bounds as populate, so a click on filler where an arrow is absent does
     * nothing. Paging refills the clicked inventory in place and keeps its holder.
     */
    private void handleNav(InventoryClickEvent event, FavoritesHolder holder, Player player, int slot) {
        List<MailManager.FavoriteEntry> favs = plugin.getMailManager().getFavorites(player.getUniqueId());
        if (slot == 48 && holder.getPage() > 0) {
            holder.setPage(holder.getPage() - 1);
            populate(event.getInventory(), holder, favs);
        } else if (slot == 50 && (holder.getPage() + 1) * ITEMS_PER_PAGE < favs.size()) {
            holder.setPage(holder.getPage() + 1);
            populate(event.getInventory(), holder, favs);
        } else if (slot == 49) {
            player.closeInventory();
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled like clicks, so no stack can be spread into the view.
        if (event.getInventory().getHolder(false) instanceof FavoritesHolder)
            event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Intentionally empty
    }

    /**
     * Same empty check as the public open; otherwise it always starts again at page 0.
     */
    private void reopen(Player player) {
        List<MailManager.FavoriteEntry> favs = plugin.getMailManager().getFavorites(player.getUniqueId());
        if (favs.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("fav-no-favorites"));
            return;
        }
        open(player, 0);
    }

    /**
     * Marks an inventory as this screen's, since the listeners match on this type, and stores its
     * changeable page number.
     */
    public static class FavoritesHolder implements InventoryHolder {
        private int page;

        public FavoritesHolder(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        @NotNull
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
