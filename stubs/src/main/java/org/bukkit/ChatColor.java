// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit;

public final class ChatColor {

    private ChatColor() {}

    /** Turns altChar followed by a colour or format code into § and that code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        // Unlike Bukkit, this skips x and keeps the code's case.
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "(?=[0-9a-fA-Fk-oK-OrR])", "§");
    }
}
