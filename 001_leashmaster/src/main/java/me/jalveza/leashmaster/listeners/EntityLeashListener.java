package me.jalveza.leashmaster.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.entity.Animals;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Snowman;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Listener for entity leash events.
 */
public class EntityLeashListener implements Listener {

    private final LeashMaster plugin;
    /**
     * Keyed by entity UUID, with the millisecond time of the last unleash done by this listener;
     * both interaction handlers share it.
     */
    private final Map<UUID, Long> unleashCooldowns = new HashMap<>();

    public EntityLeashListener(LeashMaster plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means the manager only sees unleashes that actually happen,
     * after every other plugin has decided.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityUnleash(EntityUnleashEvent event) {
        plugin.getEntityLeashManager().handleEntityUnleash(event);
    }

    /**
     * HIGHEST runs after the lower priorities but before MONITOR, so the manager can still change
     * the event's outcome.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent event) {
        plugin.getEntityLeashManager().handleEntityPortal(event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityTeleport(EntityTeleportEvent event) {
        plugin.getEntityLeashManager().handleEntityTeleport(event);
    }

    /**
     * Only teleports that went through reach the manager.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        plugin.getEntityLeashManager().handlePlayerTeleport(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void validatePlayerLeash(PlayerLeashEntityEvent event) {
        // Leash targets that are not living entities pass without a permission check.
        if (!(event.getEntity() instanceof LivingEntity)) return;
        
        LivingEntity entity = (LivingEntity) event.getEntity();
        // Cancelling here at HIGHEST means trackPlayerLeash, a MONITOR handler that ignores
        // cancelled events, never tracks the denied leash.
        if (!plugin.getPermissionManager().hasLeashPermission(event.getPlayer(), entity.getType())) {
            event.setCancelled(true);
            plugin.getLeashManager().handleLeashFailure(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void trackPlayerLeash(PlayerLeashEntityEvent event) {
        // Only leashes that no listener cancelled are tracked.
        if (event.getEntity() instanceof LivingEntity) {
            plugin.getEntityLeashManager().trackEntityLeash((LivingEntity) event.getEntity(), event.getLeashHolder());
        }
    }

    /**
     * Handles entity interaction for leashing.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        plugin.getLogger().fine("DEBUG: EntityLeashListener handling interaction with " + event.getRightClicked().getType());
        
        // Bukkit fires this event once per hand, so dropping the off-hand call handles each
        // right-click only once.
        if (!(event.getRightClicked() instanceof LivingEntity) || event.getHand() != EquipmentSlot.HAND) {
            plugin.getLogger().fine("DEBUG: Interaction ignored - not living entity or wrong hand");
            return;
        }

        Player player = event.getPlayer();
        LivingEntity entity = (LivingEntity) event.getRightClicked();

        plugin.getLogger().fine("DEBUG: Player " + player.getName() + " interacting with " + entity.getType() + " (UUID: " + entity.getUniqueId() + ")");

        // Don't handle players here - they're managed by PlayerLeashListener
        if (entity instanceof Player) {
            plugin.getLogger().fine("DEBUG: Entity is a player - deferring to PlayerLeashListener");
            return;
        }

        // Separate vanilla leashable entities from plugin-only ones
        boolean isVanillaLeashable = isVanillaLeashable(entity);
        plugin.getLogger().fine("DEBUG: Entity is vanilla leashable: " + isVanillaLeashable);

        if (isVanillaLeashable) {
            // Only handle unleashing for vanilla leashable mobs
            handleVanillaLeashableMob(event, player, entity);
        } else {
            // Handle both leashing and unleashing for plugin-only mobs
            handlePluginOnlyLeashableMob(event, player, entity);
        }
    }

    /**
     * Checks if an entity is vanilla leashable (normally leashable in Minecraft).
     *
     * @param entity The entity to check
     * @return true if the entity is vanilla leashable
     */
    private boolean isVanillaLeashable(LivingEntity entity) {
        return entity instanceof Animals ||
               entity instanceof IronGolem ||
               entity instanceof Snowman ||
               entity instanceof Shulker ||
               entity instanceof Hanging ||
               entity instanceof Boat ||
               entity instanceof Minecart;
    }

    /**
     * Handles interaction with vanilla leashable mobs.
     * For these, we only handle unleashing - leashing is handled by vanilla.
     *
     * @param event The interaction event
     * @param player The player
     * @param entity The vanilla leashable entity
     */
    private void handleVanillaLeashableMob(PlayerInteractEntityEvent event, Player player, LivingEntity entity) {
        // Clean up old cooldowns once the map grows beyond 2048 entries
        if (unleashCooldowns.size() > 2048) {
            long now = System.currentTimeMillis();
            unleashCooldowns.entrySet().removeIf(entry -> now - entry.getValue() > 5000); // older than 5 seconds
        }

        // Check cooldown first to prevent rapid leash/unleash cycles
        long currentTime = System.currentTimeMillis();
        Long lastUnleashTime = unleashCooldowns.get(entity.getUniqueId());
        // The cooldown counts from the last unleash done here. For example, with a 1000 ms
        // cooldown, an unleash at t=0 blocks clicks until t=1000. Cancelling the event keeps
        // vanilla from re-leashing on the same rapid click.
        if (lastUnleashTime != null && currentTime - lastUnleashTime < plugin.getConfigManager().getCooldownTimeMillis()) {
            plugin.getLogger().fine("DEBUG: Entity recently unleashed - ignoring interaction");
            event.setCancelled(true);
            return;
        }

        // entity.isLeashed() may throw IllegalStateException; treat that as not leashed
        boolean isLeashed = false;
        String holderName = "null";
        try {
            isLeashed = entity.isLeashed();
            if (isLeashed) {
                holderName = entity.getLeashHolder() != null ? entity.getLeashHolder().getName() : "null";
            }
        } catch (IllegalStateException e) {
            plugin.getLogger().fine("DEBUG: Entity not leashed (IllegalStateException caught)");
            isLeashed = false;
            holderName = "null";
        }

        plugin.getLogger().fine("DEBUG: Entity leashed: " + isLeashed + ", Holder: " + holderName);

        // Debug logging for OP players
        if (player.isOp()) {
            plugin.getLogger().fine("OP Player " + player.getName() + " interacting with " + entity.getType() +
                " (leashed: " + isLeashed + 
                ", holder: " + holderName + ")");
        }

        // Handle unleashing if this player owns the leash
        try {
            // Identity comparison: only a lead held by this exact player is removed here; a lead
            // held by another player or entity falls through to vanilla.
            if (isLeashed && entity.getLeashHolder() == player) {
                plugin.getLogger().fine("DEBUG: Handling unleashing for vanilla leashable mob");
                plugin.getLeashManager().unleashEntity(player, entity);
                // The cooldown is recorded only when unleashing, never when leashing.
                unleashCooldowns.put(entity.getUniqueId(), currentTime);
                // Cancelled so vanilla does not also process this click, for example by
                // re-leashing the mob.
                event.setCancelled(true);
                return;
            }
        } catch (IllegalStateException e) {
            // Entity not leashed, continue
            plugin.getLogger().fine("DEBUG: Entity not leashed during unleashing check");
        }

        // For vanilla mobs, let vanilla handle leashing - don't interfere
        // Only handle unleashing when this player owns the leash
        plugin.getLogger().fine("DEBUG: Letting vanilla handle leashing for " + entity.getType());
    }

    /**
     * Handles interaction with plugin-only leashable mobs.
     * For these, we handle both leashing and unleashing.
     *
     * @param event The interaction event
     * @param player The player
     * @param entity The plugin-only leashable entity
     */
    private void handlePluginOnlyLeashableMob(PlayerInteractEntityEvent event, Player player, LivingEntity entity) {
        // Clean up old cooldowns once the map grows beyond 2048 entries
        if (unleashCooldowns.size() > 2048) {
            long now = System.currentTimeMillis();
            unleashCooldowns.entrySet().removeIf(entry -> now - entry.getValue() > 5000); // older than 5 seconds
        }

        // Check cooldown first to prevent rapid leash/unleash cycles
        long currentTime = System.currentTimeMillis();
        Long lastUnleashTime = unleashCooldowns.get(entity.getUniqueId());
        if (lastUnleashTime != null && currentTime - lastUnleashTime < plugin.getConfigManager().getCooldownTimeMillis()) {
            plugin.getLogger().fine("DEBUG: Entity recently unleashed - ignoring interaction");
            event.setCancelled(true);
            return;
        }

        // entity.isLeashed() may throw IllegalStateException; treat that as not leashed
        boolean isLeashed = false;
        String holderName = "null";
        try {
            isLeashed = entity.isLeashed();
            if (isLeashed) {
                holderName = entity.getLeashHolder() != null ? entity.getLeashHolder().getName() : "null";
            }
        } catch (IllegalStateException e) {
            plugin.getLogger().fine("DEBUG: Entity not leashed (IllegalStateException caught)");
            isLeashed = false;
            holderName = "null";
        }

        plugin.getLogger().fine("DEBUG: Entity leashed: " + isLeashed + ", Holder: " + holderName);

        // Debug logging for OP players
        if (player.isOp()) {
            plugin.getLogger().fine("OP Player " + player.getName() + " interacting with " + entity.getType() +
                " (leashed: " + isLeashed + 
                ", holder: " + holderName + ")");
        }

        // Handle unleashing if this player owns the leash
        try {
            if (isLeashed && entity.getLeashHolder() == player) {
                plugin.getLogger().fine("DEBUG: Handling unleashing for plugin-only leashable mob");
                plugin.getLeashManager().unleashEntity(player, entity);
                unleashCooldowns.put(entity.getUniqueId(), currentTime);
                event.setCancelled(true);
                return;
            }
        } catch (IllegalStateException e) {
            // Entity not leashed, continue to leashing
            plugin.getLogger().fine("DEBUG: Entity not leashed during unleashing check");
        }

        // Handle leashing for unleashed plugin-only mobs
        if (!isLeashed) {
            plugin.getLogger().fine("DEBUG: Handling leashing for plugin-only leashable mob");
            if (!plugin.getLeashManager().canLeashEntity(player, entity)) {
                plugin.getLogger().fine("DEBUG: Player cannot leash entity - calling handleLeashFailure");
                // Handle permission failure
                plugin.getLeashManager().handleLeashFailure(player);
                // Cancelled so a denied attempt gets no vanilla interaction either.
                event.setCancelled(true);
                return;
            }
            plugin.getLogger().fine("DEBUG: Calling leashEntity for " + player.getName() + " on " + entity.getType());
            // The hand is always HAND here because the off-hand was filtered out earlier.
            plugin.getLeashManager().leashEntity(player, entity, event.getHand());
            event.setCancelled(true);
        } else {
            // The event is left uncancelled, so vanilla handles the click.
            plugin.getLogger().fine("DEBUG: Entity is leashed but not to this player - no action taken");
        }
    }

    /**
     * Forwards entity death to the entity leash manager.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Default priority without ignoreCancelled, so the manager receives every death event.
        plugin.getEntityLeashManager().handleEntityDeath(event);
    }

    /**
     * Forwards entity damage to the entity leash manager.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // Cancelled damage events also reach the manager, which has to check that state itself.
        plugin.getEntityLeashManager().handleEntityDamage(event);
    }

    /**
     * Forwards player quit to the entity leash manager.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getEntityLeashManager().handlePlayerQuit(event.getPlayer());
    }

    /**
     * Treats a player kick like a quit.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKick(PlayerKickEvent event) {
        // Bukkit also fires PlayerQuitEvent after a kick, so handlePlayerQuit can run twice for
        // the same player.
        plugin.getEntityLeashManager().handlePlayerQuit(event.getPlayer());
    }
}
