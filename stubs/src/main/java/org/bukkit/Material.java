// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, DIAMOND, GOLD_INGOT, IRON_INGOT, BREAD, TRIPWIRE_HOOK, PLAYER_HEAD,
    ARROW, BARRIER, BOOK, LIME_DYE, GRAY_DYE, LIME_WOOL, RED_WOOL, GRAY_STAINED_GLASS_PANE;

    /** The name in any case; null when unknown. */
    public static Material matchMaterial(String name) {
        // Only upper-cases; Bukkit also strips minecraft: and maps spaces.
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
