// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit;

/** A place, known here by the player who stands there. */
public record Location(String standing) {
    /**
     * Only a name, no world or coordinates, unlike Bukkit.
     */
    @Override
    public String toString() { return standing + "'s feet"; }
}
