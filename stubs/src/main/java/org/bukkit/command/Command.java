// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
