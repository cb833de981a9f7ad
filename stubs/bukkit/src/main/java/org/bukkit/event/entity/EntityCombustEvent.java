/* Stand-in for Bukkit's EntityCombustEvent, not the real API. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityCombustEvent extends EntityEvent implements Cancellable {
    public EntityCombustEvent(Entity combustee, float duration) {
        super(combustee);
    }
}
