/* Stand-in for Bukkit's PlayerLeashEntityEvent, not the real API. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerLeashEntityEvent extends EntityEvent implements Cancellable {
    private final Entity leashHolder;
    private final Player player;

    public PlayerLeashEntityEvent(Entity what, Entity leashHolder, Player leasher) {
        super(what);
        this.leashHolder = leashHolder;
        this.player = leasher;
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    public Player getPlayer() {
        return player;
    }
}
