// Stand-in for the Paper server API, which no registry here serves: only the members this plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public List<Component> lore() { return lore; }
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only name and lore are compared, so SkullMetas with different owners are equal here, unlike
     * on the server.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && getClass() == m.getClass()
                && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }
}
