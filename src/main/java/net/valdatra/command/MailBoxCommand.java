/*
 * Answers /mailbox: the first argument picks a sub-command and the second names a player. key and
 * reload are gated by the admin permission and also work from the console, while every other path
 * needs a player sender. With no argument the sender's own mailbox opens, and send, view and fav
 * act on the named player. Any other word, or one of those three without a name, prints the help
 * list instead.
 */
package net.valdatra.command;

import java.util.UUID;

import net.valdatra.ItemMailBoxPlugin;
import net.valdatra.manager.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MailBoxCommand implements CommandExecutor {

    private static final String ADMIN_PERMISSION = "itemmailbox.admin";
    private final ItemMailBoxPlugin plugin;

    public MailBoxCommand(ItemMailBoxPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        ConfigManager config = plugin.getConfigManager();
        // Only the sub-command is lower-cased; the name is kept as typed for the lookups and for
        // the %player% text, and a third or later argument is ignored.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        String name = args.length > 1 ? args[1] : null;

        // ── Admin sub-commands ──
        if (sub.equals("key") || sub.equals("reload")) {
            if (!sender.hasPermission(ADMIN_PERMISSION)) {
                sender.sendMessage(config.getMessage("no-permission"));
            } else if (sub.equals("reload")) {
                config.reload();
                sender.sendMessage(config.getMessage("reloaded"));
            } else {
                giveKey(sender, name);
            }
            return true;
        }

        // Help, unknown sub-commands, and send/view/fav without a player name show the help list.
        boolean named = name != null && (sub.equals("send") || sub.equals("view") || sub.equals("fav"));
        if (!sub.isEmpty() && !named) {
            config.getHelpList().forEach(sender::sendMessage);
            return true;
        }

        // ── Player sub-commands ──
        if (!(sender instanceof Player player)) {
            sender.sendMessage(config.getMessage("player-only"));
            return true;
        }
        switch (sub) {
            // The last argument is false for one's own mailbox and true only from view, where the
            // tests show that a click claims nothing.
            case "" -> plugin.getMailBoxGUI().open(player, player.getUniqueId(), false);
            case "send" -> send(player, name);
            case "view" -> view(player, name);
            // Only fav can land in default, because the help check above lets no other named
            // sub-command through.
            default -> addFavorite(player, name);
        }
        return true;
    }

    private void send(Player player, String name) {
        // An online match is tried first; otherwise the offline lookup gives a UUID, and the name
        // as typed is passed along with it.
        Player target = Bukkit.getPlayerExact(name);
        if (target != null) {
            plugin.getSendGUI().open(player, target);
            return;
        }
        UUID targetId = plugin.getMailManager().resolveOfflinePlayer(name);
        if (targetId != null)
            plugin.getSendGUI().open(player, targetId, name);
        else
            player.sendMessage(message("player-not-found", name));
    }

    private void view(Player player, String name) {
        UUID ownerId = findPlayer(name);
        if (ownerId == null)
            player.sendMessage(message("player-not-found", name));
        else if (plugin.getConfigManager().isAllowPublic() && plugin.getMailManager().isPublic(ownerId))
            plugin.getMailBoxGUI().open(player, ownerId, true);
        else
            player.sendMessage(message("mailbox-private", name));
    }

    private void addFavorite(Player player, String name) {
        // Unlike send and view, fav has no offline fallback, so only an online player can be
        // added, and they are stored under the name they have now.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            player.sendMessage(message("player-not-found", name));
        } else if (plugin.getMailManager().isFavorite(player.getUniqueId(), target.getUniqueId())) {
            player.sendMessage(message("fav-already", target.getName()));
        } else {
            plugin.getMailManager().addFavorite(player.getUniqueId(), target.getUniqueId(), target.getName());
            player.sendMessage(message("fav-added", target.getName()));
        }
    }

    private void giveKey(CommandSender sender, String name) {
        // With a name, the key goes to that online player; without one it goes to the sender if
        // that is a player, and the console with no name gets the player-only message.
        Player target = name != null ? Bukkit.getPlayerExact(name) : sender instanceof Player self ? self : null;
        if (target == null) {
            sender.sendMessage(name != null ? message("player-not-found", name)
                    : plugin.getConfigManager().getMessage("player-only"));
            return;
        }
        // A key that does not fit is dropped at the player's feet.
        target.getInventory().addItem(plugin.getConfigManager().getKeyItem()).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        sender.sendMessage(message("key-given", target.getName()));
    }

    // ── Lookups ──

    /**
     * An online player with that exact name, else an offline one among the loaded favorites; null
     * for neither.
     */
    private UUID findPlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        return online != null ? online.getUniqueId() : plugin.getMailManager().resolveOfflinePlayer(name);
    }

    private String message(String key, String playerName) {
        // Only %player% is replaced. Every caller passes a non-null name, which onCommand's named
        // check ensures for send, view and fav.
        return plugin.getConfigManager().getMessage(key).replace("%player%", playerName);
    }
}
