/* Stand-in for Bukkit's EntityPortalEvent, not the real API. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityPortalEvent extends EntityEvent implements Cancellable {
    private final Location to;

    public EntityPortalEvent(Entity entity, Location from, Location to) {
        super(entity);
        // The from location is dropped, and this class does not extend EntityTeleportEvent, unlike
        // Bukkit.
        this.to = to;
    }

    public Location getTo() {
        return to;
    }
}
