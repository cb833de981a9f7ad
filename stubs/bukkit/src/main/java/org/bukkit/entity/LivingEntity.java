/*
 * Stand-in for a Bukkit living entity, not the real API. As on a server, getLeashHolder throws
 * when the entity is not leashed, and dropping a leash fires EntityUnleashEvent.
 */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityUnleashEvent;

public class LivingEntity extends Entity {
    private Entity leashHolder;
    private double health = 20.0;
    private boolean ai = true;
    private boolean invisible;

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public Entity getLeashHolder() {
        if (leashHolder == null) {
            throw new IllegalStateException("Entity not leashed");
        }
        return leashHolder;
    }

    public boolean setLeashHolder(Entity holder) {
        if (holder == null) {
            if (leashHolder == null) {
                return false;
            }
            leashHolder = null;
            Bukkit.getServer().getPluginManager().callEvent(
                new EntityUnleashEvent(this, EntityUnleashEvent.UnleashReason.UNKNOWN));
            return true;
        }
        leashHolder = holder;
        return true;
    }

    public double getHealth() {
        return health;
    }

    public boolean hasAI() {
        return ai;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Gravity, silence, collision and invulnerability are ignored here; on a server each of these
     * setters changes the entity.
     */
    public void setGravity(boolean gravity) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCollidable(boolean collidable) {
    }

    public void setInvulnerable(boolean invulnerable) {
    }
}
