/*
 * A 27-slot compose screen: the top 18 slots are a free staging area where the sender places
 * items, and the bottom row holds send and cancel buttons. SendHolder carries the recipient and a
 * processed flag. Send and cancel set the flag before closing, so onClose does not hand items back
 * a second time, while closing any other way returns whatever is left in slots 0-17. processSend
 * checks a per-sender cooldown and an optional key item, copies the staged stacks into the
 * recipient's mail, and notifies the recipient if they are online.
 */
package net.valdatra.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class SendGUI implements Listener {

    private final ItemMailBoxPlugin plugin;
    /**
     * Maps each sender's UUID to the time in milliseconds of their last successful send. It is
     * kept only in memory and is written only when a cooldown is configured.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public SendGUI(ItemMailBoxPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Player target) {
        open(player, target.getUniqueId(), target.getName());
    }

    /**
     * The mail is keyed by targetUuid; targetName is used only in the lore and messages.
     */
    public void open(Player player, UUID targetUuid, String targetName) {
        SendHolder holder = new SendHolder(targetUuid, targetName);
        Inventory inv = Bukkit.createInventory(holder, 27,
                Component.text(plugin.getConfigManager().getSendTitle()));

        ItemStack filler = ItemStack.of(Material.GRAY_STAINED_GLASS_PANE);
        filler.editMeta(meta -> meta.displayName(Component.text(" ")));

        ItemStack sendBtn = ItemStack.of(Material.LIME_WOOL);
        sendBtn.editMeta(meta -> {
            meta.displayName(Component.text("§a§lSend Items"));
            meta.lore(List.of(Component.text("§7Click to send all items to"), Component.text("§7" + targetName)));
        });

        ItemStack cancelBtn = ItemStack.of(Material.RED_WOOL);
        cancelBtn.editMeta(meta -> {
            meta.displayName(Component.text("§c§lCancel"));
            meta.lore(List.of(Component.text("§7Cancel and get your items back")));
        });

        // The bottom row is raw slots 18-26, with send at 22, cancel at 24, and filler in every
        // other slot.
        for (int i = 18; i < 27; i++) {
            if (i == 22)
                inv.setItem(i, sendBtn);
            else if (i == 24)
                inv.setItem(i, cancelBtn);
            else
                inv.setItem(i, filler);
        }

        player.openInventory(inv);
        player.sendMessage(plugin.getConfigManager().getMessage("send-opened").replace("%player%", targetName));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Strict holder check — if this is not OUR inventory, do absolutely nothing.
        if (!(event.getInventory().getHolder(false) instanceof SendHolder holder))
            return;
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        // The slot is checked before any cancel, so clicks in the player's own inventory (raw slot
        // 27 and up) behave normally.
        int slot = event.getRawSlot();
        // Out-of-bounds or not in our inventory — totally leave it to Bukkit
        if (slot < 0 || slot >= 27)
            return;

        // Our bottom control row
        if (slot >= 18) {
            event.setCancelled(true); // fully lock the bottom row
            // Only these two slots act; other bottom-row clicks are just blocked.
            if (slot == 22)
                processSend(event, holder, player);
            else if (slot == 24)
                processCancel(event, holder, player);
        }
        // Top 18 slots (0-17): all normal item movements allowed
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder(false) instanceof SendHolder))
            return;
        // Only cancel if the drag touches the bottom control row
        for (int slot : event.getRawSlots()) {
            // Any single slot of a drag in the control row cancels the whole drag, even if most of
            // it lands in the staging area.
            if (slot >= 18 && slot < 27) {
                event.setCancelled(true);
                return;
            }
        }
        // Top-row drags: let them through untouched
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder(false) instanceof SendHolder holder))
            return;
        if (!(event.getPlayer() instanceof Player player))
            return;
        // Send and cancel set this flag first, so their own close does not return items a second
        // time.
        if (!holder.isProcessed()) {
            returnItems(event.getInventory(), player);
        }
    }

    private void processSend(InventoryClickEvent event, SendHolder holder, Player player) {
        // Example: a 30 s cooldown with the last send 12.9 s ago gives elapsed 12 after integer
        // division, so the player is told 18 seconds. With no stored time, lastSend is 0 and the
        // first send passes.
        int cooldownSec = plugin.getConfigManager().getSendCooldown();
        if (cooldownSec > 0) {
            long lastSend = cooldowns.getOrDefault(player.getUniqueId(), 0L);
            long elapsed = (System.currentTimeMillis() - lastSend) / 1000;
            if (elapsed < cooldownSec) {
                player.sendMessage(plugin.getConfigManager().getMessage("cooldown")
                        .replace("%seconds%", String.valueOf(cooldownSec - elapsed)));
                return;
            }
        }

        // The key is checked before the items are collected but removed only after, so a send with
        // nothing staged keeps the key.
        boolean requireKey = plugin.getConfigManager().isRequireKey();
        if (requireKey) {
            if (!hasKeyItem(player)) {
                player.sendMessage(plugin.getConfigManager().getMessage("key-required")
                        .replace("%key%", plugin.getConfigManager().getKeyName()));
                return;
            }
        }

        List<ItemStack> toSend = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            ItemStack item = event.getView().getTopInventory().getItem(i);
            // %count% below counts the non-empty stacks, not the total number of items: two stacks
            // of 64 report 2.
            if (item != null && item.getType() != Material.AIR)
                toSend.add(item.clone());
        }

        if (toSend.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("no-items-to-send"));
            return;
        }

        // The key is only consumed once there is something to send
        if (requireKey)
            removeKeyItem(player);

        UUID recipientId = holder.getRecipient();
        String targetName = holder.getTargetName();
        plugin.getMailManager().addMail(recipientId, toSend);
        // The cooldown starts only on a send that goes through; a missing key or empty staging
        // area leaves it unchanged.
        if (cooldownSec > 0)
            cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        // The flag must be set before closing: closing fires onClose, which would otherwise give
        // back items that were just mailed.
        holder.setProcessed(true);
        player.closeInventory();

        player.sendMessage(plugin.getConfigManager().getMessage("items-sent")
                .replace("%player%", targetName)
                .replace("%count%", String.valueOf(toSend.size())));

        // getPlayer finds only online players, so offline recipients get no notice and see the
        // mail later.
        Player recipient = Bukkit.getPlayer(recipientId);
        if (recipient != null && recipient.isOnline()) {
            recipient.sendMessage(plugin.getConfigManager().getMessage("new-mail"));
        }

    }

    /**
     * The flag is set before the items are returned and the screen closed, so onClose skips its
     * own return.
     */
    private void processCancel(InventoryClickEvent event, SendHolder holder, Player player) {
        holder.setProcessed(true);
        returnItems(event.getView().getTopInventory(), player);
        player.closeInventory();
    }

    /**
     * Each staged stack goes back to the player. Any part that does not fit is dropped at their
     * feet, and with one stack per addItem call it can only be under key 0.
     */
    private void returnItems(Inventory inv, Player player) {
        for (int i = 0; i < 18; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                Map<Integer, ItemStack> remaining = player.getInventory().addItem(item);
                if (!remaining.isEmpty()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), remaining.get(0));
                }
            }
        }
    }

    /**
     * Any stack of the configured material counts, whatever its name or metadata.
     */
    private boolean hasKeyItem(Player player) {
        Material keyMat = plugin.getConfigManager().getKeyMaterial();
        for (ItemStack item : player.getInventory()) {
            if (item != null && item.getType() == keyMat)
                return true;
        }
        return false;
    }

    /**
     * Takes one item from the first matching stack in getContents order and clears that slot once
     * it reaches zero, so a stack of 1 is emptied.
     */
    private void removeKeyItem(Player player) {
        Material keyMat = plugin.getConfigManager().getKeyMaterial();
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && contents[i].getType() == keyMat) {
                contents[i].setAmount(contents[i].getAmount() - 1);
                if (contents[i].getAmount() <= 0)
                    player.getInventory().setItem(i, null);
                return;
            }
        }
    }

    /**
     * Holds the send target for this view and the processed flag that onClose checks.
     */
    public static class SendHolder implements InventoryHolder {
        private final UUID recipient;
        private final String targetName;
        private boolean processed;

        public SendHolder(UUID recipient, String targetName) {
            this.recipient = recipient;
            this.targetName = targetName;
        }

        public UUID getRecipient() {
            return recipient;
        }

        public String getTargetName() {
            return targetName;
        }

        public boolean isProcessed() {
            return processed;
        }

        public void setProcessed(boolean processed) {
            this.processed = processed;
        }

        @NotNull
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
