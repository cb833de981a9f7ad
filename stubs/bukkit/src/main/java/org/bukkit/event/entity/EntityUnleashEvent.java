/* Stand-in for Bukkit's EntityUnleashEvent, not the real API. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityUnleashEvent extends EntityEvent {
    private final UnleashReason reason;

    public EntityUnleashEvent(Entity entity, UnleashReason reason) {
        super(entity);
        this.reason = reason;
    }

    public UnleashReason getReason() {
        return reason;
    }

    public enum UnleashReason {
        HOLDER_GONE, PLAYER_UNLEASH, DISTANCE, UNKNOWN
    }
}
