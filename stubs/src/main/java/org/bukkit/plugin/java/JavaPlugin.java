// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import console.ConsoleServer;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private File dataFolder;
    private String name;
    private FileConfiguration config;

    /** The server's part: done once, before onEnable. */
    public final void init(File dataFolder, String name) {
        this.dataFolder = dataFolder;
        this.name = name;
    }

    public void onEnable() {}

    public void onDisable() {}

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return Logger.getLogger(name); }

    public PluginCommand getCommand(String name) { return ConsoleServer.current.commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // The jar's config.yml is not set as defaults here, unlike Bukkit, so missing keys stay
        // missing.
        config = YamlConfiguration.loadConfiguration(configFile());
    }

    /** Copies the jar's config.yml into the data folder when it is not there yet. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
