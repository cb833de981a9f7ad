/* Stand-in for Bukkit's PlayerTeleportEvent, not the real API. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}
