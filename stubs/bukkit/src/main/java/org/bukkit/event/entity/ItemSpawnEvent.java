/* Stand-in for Bukkit's ItemSpawnEvent, not the real API. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemSpawnEvent extends EntityEvent implements Cancellable {
    public ItemSpawnEvent(Item spawnee) {
        super(spawnee);
    }

    @Override
    public Item getEntity() {
        return (Item) entity;
    }

    public Location getLocation() {
        return entity.getLocation();
    }
}
