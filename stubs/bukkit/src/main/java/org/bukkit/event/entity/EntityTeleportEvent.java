/* Stand-in for Bukkit's EntityTeleportEvent, not the real API. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTeleportEvent extends EntityEvent implements Cancellable {
    private final Location to;

    public EntityTeleportEvent(Entity entity, Location from, Location to) {
        super(entity);
        // The from location is dropped here, where Bukkit keeps it for getFrom.
        this.to = to;
    }

    public Location getTo() {
        return to;
    }
}
