/*
 * Routes player-related leash events to the player leash manager. Right-clicks are taken at LOWEST
 * priority, so this handler runs before the HIGHEST-priority interaction handler in
 * EntityLeashListener. That handler ignores cancelled events, so any click cancelled here never
 * reaches it. Each main-hand click is first offered to the managed-leash proxy check for any
 * entity type. Only if that declines is a clicked player passed on as a player-leash attempt.
 * Unleash, combustion, damage-by-entity, quit and kick events are forwarded as they are. Lead item
 * drops are cancelled wherever the manager asks for them to be suppressed.
 */
package me.jalveza.leashmaster.listeners;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Listener for player leash events.
 */
public class PlayerLeashListener implements Listener {

    private final LeashMaster plugin;

    public PlayerLeashListener(LeashMaster plugin) {
        this.plugin = plugin;
    }

    /**
     * Handles player interaction with other players for leashing.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // This logs at INFO on every right-click, so it appears in the server log at default
        // settings, unlike the FINE-level messages in EntityLeashListener.
        plugin.getLogger().info("DEBUG: PlayerLeashListener handling interaction with " + event.getRightClicked().getType());
        
        // Only handle main hand interactions
        if (event.getHand() != EquipmentSlot.HAND) {
            // The event fires once per hand for a single click, so dropping the off-hand pass
            // keeps one click from being handled twice.
            plugin.getLogger().info("DEBUG: Wrong hand - ignoring");
            return;
        }

        Player leasher = event.getPlayer();

        // This runs before the Player type test, so proxy entities of any type are handled here.
        // Cancelling also keeps EntityLeashListener from acting on the same click.
        if (plugin.getPlayerLeashManager().handleManagedLeashEntityInteraction(leasher, event.getRightClicked())) {
            plugin.getLogger().info("DEBUG: Managed leash proxy interaction handled");
            event.setCancelled(true);
            return;
        }

        // Only handle player-to-player interactions
        if (!(event.getRightClicked() instanceof Player)) {
            plugin.getLogger().info("DEBUG: Not a player - ignoring");
            return;
        }

        Player target = (Player) event.getRightClicked();

        plugin.getLogger().info("DEBUG: Player leashing attempt - " + leasher.getName() + " trying to leash " + target.getName());

        // Handle player leashing interactions
        boolean handled = plugin.getPlayerLeashManager().handlePlayerLeashInteraction(leasher, target);

        // Cancelling stops vanilla handling and any later handlers that ignore cancelled events.
        // When the click is not handled, the event is left untouched.
        if (handled) {
            plugin.getLogger().info("DEBUG: Player leashing interaction handled");
            event.setCancelled(true);
        } else {
            plugin.getLogger().info("DEBUG: Player leashing interaction not handled - allowing vanilla behavior");
        }
    }

    /**
     * Handles entity unleash events.
     */
    @EventHandler
    public void onUnleash(EntityUnleashEvent event) {
        // No ignoreCancelled flag is set here, so the manager also receives unleash events that
        // another plugin has cancelled.
        plugin.getPlayerLeashManager().handleUnleashEvent(event);
    }

    /**
     * Handles entity combustion events.
     */
    @EventHandler
    public void onFlame(EntityCombustEvent event) {
        plugin.getPlayerLeashManager().handleEntityCombust(event);
    }

    /**
     * Handles entity damage events.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only damage caused by another entity arrives here; fall or fire damage does not.
        plugin.getPlayerLeashManager().handleEntityDamage(event);
    }

    @EventHandler
    public void onLeadItemSpawn(ItemSpawnEvent event) {
        // These guards return early when the spawned entity or its item stack is null.
        if (event.getEntity() == null || event.getEntity().getItemStack() == null) {
            return;
        }
        if (event.getEntity().getItemStack().getType() != Material.LEAD) {
            return;
        }
        // Whether to suppress is decided only from the spawn location, so any lead dropping there
        // is cancelled, whatever its source.
        if (plugin.getPlayerLeashManager().shouldSuppressLeadDrop(event.getLocation())) {
            event.setCancelled(true);
        }
    }

    /**
     * Forwards player quit to the player leash manager.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getPlayerLeashManager().handlePlayerQuit(event.getPlayer());
    }

    /**
     * Treats a player kick like a quit.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKick(PlayerKickEvent event) {
        // A kicked player is normally followed by a quit event too, so handlePlayerQuit can run
        // twice for one departure.
        plugin.getPlayerLeashManager().handlePlayerQuit(event.getPlayer());
    }
}
