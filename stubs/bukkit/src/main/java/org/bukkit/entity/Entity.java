/* Stand-in for a Bukkit entity, not the real API: identity, type, position, velocity and removal. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private EntityType type = EntityType.UNKNOWN;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    /** Set by the world that spawns the entity. */
    public void setType(EntityType type) {
        this.type = type;
    }

    public String getName() {
        return type.name();
    }

    public Location getLocation() {
        return location.clone();
    }

    /** Set by the world that holds the entity. */
    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isValid() {
        return !removed;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    public boolean teleport(Location to) {
        if (removed) {
            return false;
        }
        getWorld().removeEntity(this);
        to.getWorld().addEntity(this, to);
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }
}
