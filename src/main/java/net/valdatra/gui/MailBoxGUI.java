/*
 * Displays a player's stored mail items in a paged 54-slot chest. The owner can claim items into
 * their inventory and toggle public visibility, and any viewer can page, close or jump to
 * favorites. open picks the title by mode and creates a MailBoxHolder with the owner, page 0 and
 * the view-only flag. populateInventory places clones of that page's items and builds the control
 * row. Clicks are mapped back to mail indices through the holder's page. A full claim removes the
 * entry and rebuilds the screen, and a partial claim shrinks the entry and closes. In view-only
 * mode the item slots ignore clicks, but the control row still works.
 */
package net.valdatra.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.valdatra.ItemMailBoxPlugin;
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
import org.jetbrains.annotations.NotNull;

public class MailBoxGUI implements Listener {

    private final ItemMailBoxPlugin plugin;
    /**
     * UUIDs of players with a mailbox view open; open adds one and onClose removes it.
     */
    private final Set<UUID> openViews = new HashSet<>();

    // Layout: slots 0-44 items, row 6 nav 45-53
    // 45: toggle-public (owner) or filler, 46: filler, 47: filler,
    // 48: prev-page, 49: close, 50: next-page, 51: favorites btn, 52-53: filler
    private static final int ITEMS_PER_PAGE = 45;
    /**
     * Equals ITEMS_PER_PAGE, so the control row starts right after the last item slot, and
     * NAV_START + n is slot 45 + n.
     */
    private static final int NAV_START = 45;

    public MailBoxGUI(ItemMailBoxPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * ownerId can be another player's mailbox when viewOnly is set. The view title then uses the
     * owner's known name, or "Unknown" if the server has none.
     */
    public void open(Player player, UUID ownerId, boolean viewOnly) {
        List<ItemStack> items = plugin.getMailManager().getMail(ownerId);
        String title;
        if (viewOnly) {
            String ownerName = Bukkit.getOfflinePlayer(ownerId).getName();
            title = plugin.getConfigManager().getViewTitle()
                    .replace("%player%", ownerName != null ? ownerName : "Unknown");
        } else {
            title = plugin.getConfigManager().getMailboxTitle();
        }

        MailBoxHolder holder = new MailBoxHolder(ownerId, 0, viewOnly);
        Inventory inv = Bukkit.createInventory(holder, 54, Component.text(title));
        populateInventory(inv, holder, items);
        openViews.add(player.getUniqueId());
        player.openInventory(inv);
    }

    private void populateInventory(Inventory inv, MailBoxHolder holder, List<ItemStack> items) {
        inv.clear();

        // Example: 50 mail items on page 1 gives start 45 and end min(90, 50) = 50, so items 45-49
        // fill slots 0-4.
        int startIndex = holder.getPage() * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, items.size());
        for (int i = startIndex; i < endIndex; i++) {
            // Clones go into the slots, so the shown stacks are separate objects from the entries
            // in the stored mail list.
            inv.setItem(i - startIndex, items.get(i).clone());
        }

        ItemStack filler = ItemStack.of(Material.GRAY_STAINED_GLASS_PANE);
        filler.editMeta(meta -> meta.displayName(Component.text(" ")));

        ItemStack prevPage = ItemStack.of(Material.ARROW);
        prevPage.editMeta(meta -> meta.displayName(Component.text("§aPrevious Page")));
        ItemStack nextPage = ItemStack.of(Material.ARROW);
        nextPage.editMeta(meta -> meta.displayName(Component.text("§aNext Page")));
        ItemStack closeBtn = ItemStack.of(Material.BARRIER);
        closeBtn.editMeta(meta -> meta.displayName(Component.text("§cClose")));
        ItemStack favBtn = ItemStack.of(Material.BOOK);
        favBtn.editMeta(meta -> {
            meta.displayName(Component.text("§e§lFavorites"));
            meta.lore(List.of(Component.text("§7Click to open your favorites list")));
        });

        // Slot 45 — public/private toggle (owner only, if allowed in config)
        boolean isOwner = !holder.isViewOnly();
        // The dye toggle appears only to the owner and only when the config allows public
        // mailboxes; otherwise slot 45 is plain filler.
        if (isOwner && plugin.getConfigManager().isAllowPublic()) {
            boolean isPublic = plugin.getMailManager().isPublic(holder.getOwner());
            ItemStack toggleBtn = isPublic ? ItemStack.of(Material.LIME_DYE) : ItemStack.of(Material.GRAY_DYE);
            String toggleName = isPublic ? "§a§lPUBLIC" : "§7§lPRIVATE";
            toggleBtn.editMeta(meta -> {
                meta.displayName(Component.text(toggleName));
                meta.lore(List.of(Component.text("§7Click to toggle your mailbox visibility")));
            });
            inv.setItem(NAV_START, toggleBtn);
        } else {
            inv.setItem(NAV_START, filler);
        }
        inv.setItem(NAV_START + 1, filler);
        inv.setItem(NAV_START + 2, filler);

        boolean hasPrev = holder.getPage() > 0;
        inv.setItem(NAV_START + 3, hasPrev ? prevPage : filler);
        inv.setItem(NAV_START + 4, closeBtn);
        // Same rule as the favorites screen: with exactly 45 items on page 0, 45 < 45 is false, so
        // no next arrow appears.
        boolean hasNext = (holder.getPage() + 1) * ITEMS_PER_PAGE < items.size();
        inv.setItem(NAV_START + 5, hasNext ? nextPage : filler);
        inv.setItem(NAV_START + 6, favBtn);
        inv.setItem(NAV_START + 7, filler);
        inv.setItem(NAV_START + 8, filler);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Strict holder check — never touch inventories that aren't ours
        if (!(event.getInventory().getHolder(false) instanceof MailBoxHolder holder))
            return;
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        // Cancelled before any branching, so nothing in this view can be picked up or placed
        // directly; items reach the player only through addItem below.
        event.setCancelled(true);

        int slot = event.getRawSlot();
        if (slot < 0 || slot >= 54)
            return;

        // Navigation row
        if (slot >= NAV_START) {
            handleNavClick(event, holder, player, slot);
            return;
        }

        // No item handling in view mode
        if (holder.isViewOnly())
            return;

        // The mail is read again on each click, and the index is page * 45 + slot. Empty slots on
        // the last page fall past the end and are ignored.
        List<ItemStack> items = plugin.getMailManager().getMail(holder.getOwner());
        int itemIndex = holder.getPage() * ITEMS_PER_PAGE + slot;

        if (itemIndex < 0 || itemIndex >= items.size())
            return;

        // A copy is offered to the inventory so the stored entry keeps its amount until the
        // outcome is known. addItem is given one stack, so any leftover can only be under key 0.
        ItemStack item = items.get(itemIndex).clone();
        Map<Integer, ItemStack> remaining = player.getInventory().addItem(item);

        // Mail is removed only when the whole stack fit; a partial fit keeps the entry with only
        // the part that did not fit.
        if (remaining.isEmpty()) {
            // Removal by index shifts later entries, which is why the screen is rebuilt rather
            // than patched.
            plugin.getMailManager().removeMail(holder.getOwner(), itemIndex);
            // The message names the material constant, such as DIAMOND_SWORD, not the item's
            // display name.
            String name = plugin.getConfigManager().color("§f" + item.getType().name());
            player.sendMessage(plugin.getConfigManager().getMessage("item-claimed")
                    .replace("%item%", name));

            // Re-open as a fresh inventory
            reopen(player, holder);
        } else {
            // Example: 64 stored, only 40 fit, so the player gets 40, remaining holds 24, and the
            // stored entry is set to 24. saveAll then persists this change, made directly on the
            // list entry.
            items.get(itemIndex).setAmount(remaining.get(0).getAmount());
            plugin.getMailManager().saveAll();
            player.sendMessage(plugin.getConfigManager().getMessage("inventory-full"));
            // Closes instead of rebuilding, so the player sees the full-inventory message without
            // a refreshed screen.
            player.closeInventory();
        }
    }

    /**
     * Clicks on filler match no branch. The toggle branch checks owner and config again because
     * slot 45 is filler in view mode or when public mailboxes are off.
     */
    private void handleNavClick(InventoryClickEvent event, MailBoxHolder holder, Player player, int slot) {
        List<ItemStack> items = plugin.getMailManager().getMail(holder.getOwner());

        if (slot == NAV_START + 3 && holder.getPage() > 0) {
            holder.setPage(holder.getPage() - 1);
            populateInventory(event.getInventory(), holder, items);
        } else if (slot == NAV_START + 5 && (holder.getPage() + 1) * ITEMS_PER_PAGE < items.size()) {
            holder.setPage(holder.getPage() + 1);
            populateInventory(event.getInventory(), holder, items);
        } else if (slot == NAV_START + 4) {
            player.closeInventory();
        } else if (slot == NAV_START + 6) {
            // Opening favorites replaces this inventory for the player; if they have no favorites,
            // only a message is sent and this view stays open.
            plugin.getFavoritesGUI().open(player);
        } else if (slot == NAV_START && !holder.isViewOnly() && plugin.getConfigManager().isAllowPublic()) {
            // Toggle public/private
            boolean current = plugin.getMailManager().isPublic(holder.getOwner());
            // The visibility is flipped first, and the refill below then shows the dye and label
            // for the new state.
            plugin.getMailManager().setPublic(holder.getOwner(), !current);
            player.sendMessage(plugin.getConfigManager()
                    .getMessage(current ? "public-toggled-off" : "public-toggled-on"));
            populateInventory(event.getInventory(), holder, items);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled like clicks, so no stack can be spread into the view.
        if (event.getInventory().getHolder(false) instanceof MailBoxHolder)
            event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // The holder check keeps closes of other inventories from changing the set.
        if (event.getInventory().getHolder(false) instanceof MailBoxHolder) {
            openViews.remove(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Opens the same mailbox again as a fresh inventory on the first page.
     */
    private void reopen(Player player, MailBoxHolder oldHolder) {
        // open reads the mail again and resets to page 0 with the same owner and mode.
        open(player, oldHolder.getOwner(), oldHolder.isViewOnly());
    }

    /**
     * The owner and mode are fixed for the life of a view, and the page changes as the player
     * navigates.
     */
    public static class MailBoxHolder implements InventoryHolder {
        private final UUID owner;
        private int page;
        private final boolean viewOnly;

        public MailBoxHolder(UUID owner, int page, boolean viewOnly) {
            this.owner = owner;
            this.page = page;
            this.viewOnly = viewOnly;
        }

        public UUID getOwner() {
            return owner;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public boolean isViewOnly() {
            return viewOnly;
        }

        @NotNull
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
