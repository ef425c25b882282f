// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration that is read from and written to a file. */
public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<?, ?> map) {
        super(map);
    }
}
