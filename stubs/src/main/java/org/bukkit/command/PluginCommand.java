// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.command;

/** A command from plugin.yml; it runs through the executor the plug-in sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /**
     * No permission check or usage message on false, unlike Bukkit.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
