/*
 * Starts and stops the plug-in. On enable it writes the default config when none exists and builds
 * the config and mail managers and the three screens. Each of these is given the plugin, so they
 * can reach one another through its getters. It then registers the screens as event listeners and
 * binds the mailbox command. On disable the mail manager is told to save everything.
 */
package net.valdatra;

import net.valdatra.command.MailBoxCommand;
import net.valdatra.gui.FavoritesGUI;
import net.valdatra.gui.MailBoxGUI;
import net.valdatra.gui.SendGUI;
import net.valdatra.manager.ConfigManager;
import net.valdatra.manager.MailManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemMailBoxPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private MailManager mailManager;
    private MailBoxGUI mailBoxGUI;
    private SendGUI sendGUI;
    private FavoritesGUI favoritesGUI;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        mailManager = new MailManager(this);
        mailBoxGUI = new MailBoxGUI(this);
        sendGUI = new SendGUI(this);
        favoritesGUI = new FavoritesGUI(this);

        // ── Listeners and command ──
        Bukkit.getPluginManager().registerEvents(mailBoxGUI, this);
        Bukkit.getPluginManager().registerEvents(sendGUI, this);
        Bukkit.getPluginManager().registerEvents(favoritesGUI, this);
        // getCommand gives null when plugin.yml declares no mailbox command, so this line depends
        // on that declaration.
        getCommand("mailbox").setExecutor(new MailBoxCommand(this));
    }

    @Override
    public void onDisable() {
        getMailManager().saveAll();
    }

    public ConfigManager getConfigManager() { return configManager; }
    public MailManager getMailManager() { return mailManager; }
    public MailBoxGUI getMailBoxGUI() { return mailBoxGUI; }
    public SendGUI getSendGUI() { return sendGUI; }
    public FavoritesGUI getFavoritesGUI() { return favoritesGUI; }
}
