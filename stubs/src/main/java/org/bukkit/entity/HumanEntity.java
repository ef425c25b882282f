// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

public interface HumanEntity {
    UUID getUniqueId();
}
