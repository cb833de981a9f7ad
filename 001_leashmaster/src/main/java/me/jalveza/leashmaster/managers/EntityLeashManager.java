/*
 * Keeps entities leashed to players through leash breaks, teleports, portals and deaths. Leashes
 * held by players are recorded by entity UUID, and unleash events flow into handleEntityUnleash,
 * which re-attaches the leash one tick later. That does not happen if a player unleashed the
 * entity or if this class caused the event itself. Before each deliberate setLeashHolder(null),
 * the entity id is added to suppressedUnleashEvents for two ticks so the resulting event is
 * ignored. The teleport handlers detach, move and reattach entities a tick later, and the death
 * handler reads the remembered-holder and teleported maps to decide whether a lead drops.
 */
package me.jalveza.leashmaster.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class EntityLeashManager {
    private final LeashMaster plugin;
    /**
     * Holds only player holders; entries are dropped on any unleash event, on death, on a failed
     * follow-teleport and when the holder quits.
     */
    private final Map<UUID, UUID> trackedLeashHolders = new HashMap<>(); // Entity UUID -> Player UUID
    /**
     * Filled only while an entity is detached during handleEntityTeleport and before its one-tick
     * task runs, so a death in that gap still knows the holder.
     */
    private final Map<UUID, UUID> recentlyUnleashedEntities = new HashMap<>(); // Entity UUID -> Player UUID
    /**
     * The stored value is always true; only the presence of the key is checked, and each entry
     * expires after 200 ticks.
     */
    private final Map<UUID, Boolean> teleportedEntities = new HashMap<>(); // Entity UUID -> no lead drop flag
    /**
     * Each id expires after 2 ticks, even if no event consumes it.
     */
    private final Set<UUID> suppressedUnleashEvents = new HashSet<>(); // Unleash events caused by plugin workflows
    
    public EntityLeashManager(LeashMaster plugin) {
        this.plugin = plugin;
        // Seeds tracking from leashes that already exist in the worlds loaded when the manager is
        // built.
        trackExistingLeashes();
    }
    
    private void trackExistingLeashes() {
        for (World world : plugin.getServer().getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                try {
                    if (entity.isLeashed() && entity.getLeashHolder() instanceof Player) {
                        trackEntityLeash(entity, entity.getLeashHolder());
                    }
                } catch (IllegalStateException ignored) {
                    // Some entities throw when queried for leash state.
                }
            }
        }
    }
    
    public void trackEntityLeash(LivingEntity entity, Entity leashHolder) {
        // A non-player holder clears the entry, so this method also serves to untrack.
        if (leashHolder instanceof Player) {
            trackedLeashHolders.put(entity.getUniqueId(), leashHolder.getUniqueId());
        } else {
            trackedLeashHolders.remove(entity.getUniqueId());
        }
    }

    /**
     * Call before a setLeashHolder(null) that should stick. It forgets the holder so no re-leash
     * follows, and it hides the next unleash event.
     */
    public void markIntentionalUnleash(LivingEntity entity) {
        UUID entityId = entity.getUniqueId();
        trackedLeashHolders.remove(entityId);
        recentlyUnleashedEntities.remove(entityId);
        suppressNextUnleashEvent(entityId);
    }

    private void suppressNextUnleashEvent(UUID entityId) {
        suppressedUnleashEvents.add(entityId);
        // The 2-tick expiry keeps a stale id from swallowing a later, unrelated unleash event if
        // no event arrives.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> suppressedUnleashEvents.remove(entityId), 2L);
    }

    public void handleEntityUnleash(EntityUnleashEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;

        LivingEntity entity = (LivingEntity) event.getEntity();
        UUID entityId = entity.getUniqueId();
        // remove both tests and consumes the flag, so one suppression hides exactly one event.
        if (suppressedUnleashEvents.remove(entityId)) {
            return;
        }
        // The holder is removed before the reason check, so even a player unleash ends tracking.
        UUID leashHolderUuid = trackedLeashHolders.remove(entityId);
        
        // Only consider unleash events legitimate when a player explicitly unleashes the entity.
        if (event.getReason() == EntityUnleashEvent.UnleashReason.PLAYER_UNLEASH) {
            recentlyUnleashedEntities.remove(entityId);
            return;
        }
        
        // Only tracked player holders are restored; an untracked entity or a disabled feature
        // leaves the break in place.
        if (!plugin.getConfigManager().isUnbreakableLeashEnabled() || leashHolderUuid == null) {
            return;
        }
        
        // Get the player who was holding the leash
        Player leashHolder = plugin.getServer().getPlayer(leashHolderUuid);
        if (leashHolder == null || !plugin.getPermissionManager().hasUnbreakableLeashPermission(leashHolder)) {
            return;
        }
        
        // Re-leash the entity with a slight delay
        new BukkitRunnable() {
            @Override
            public void run() {
                // Conditions are checked again because, during the tick, the entity may have been
                // removed, the holder may have logged out, or the entity may have been leashed
                // again.
                if (entity.isValid() && leashHolder.isOnline() && !entity.isLeashed()) {
                    if (plugin.getConfigManager().isUnbreakableLeashEnabled() && 
                        plugin.getPermissionManager().hasUnbreakableLeashPermission(leashHolder)) {
                        
                        // Teleport entity to player location then set leash
                        if (entity.teleport(leashHolder.getLocation())) {
                            // The leash is set only after a successful teleport, which first
                            // brings the entity into leash range; if the teleport fails, the
                            // entity stays free.
                            entity.setLeashHolder(leashHolder);
                            trackEntityLeash(entity, leashHolder);
                        }
                    }
                }
            }
        }.runTaskLater(plugin, 1L); // 1 tick delay
    }
    
    public void handleEntityPortal(EntityPortalEvent event) {
        handleEntityTeleport(event.getEntity(), event.getTo());
    }

    public void handleEntityTeleport(EntityTeleportEvent event) {
        handleEntityTeleport(event.getEntity(), event.getTo());
    }

    /**
     * Portal and teleport events both funnel here.
     */
    private void handleEntityTeleport(Entity entity, Location to) {
        if (!(entity instanceof LivingEntity) || to == null) return;
        if (!plugin.getConfigManager().isUnbreakableLeashEnabled()) return;

        LivingEntity livingEntity = (LivingEntity) entity;
        if (!livingEntity.isLeashed() || !(livingEntity.getLeashHolder() instanceof Player)) {
            return;
        }

        Player leashHolder = (Player) livingEntity.getLeashHolder();
        if (!plugin.getPermissionManager().hasUnbreakableLeashPermission(leashHolder)) {
            return;
        }

        UUID entityId = livingEntity.getUniqueId();
        // Remembers the holder for handleEntityDeath while the entity is briefly unleashed. It
        // also suppresses the unleash event that the next line triggers, so handleEntityUnleash
        // does not schedule its own re-leash.
        recentlyUnleashedEntities.put(entityId, leashHolder.getUniqueId());
        suppressNextUnleashEvent(entityId);
        // The leash is cut before the move, and it is reattached in a task one tick later, once
        // the teleport has finished.
        livingEntity.setLeashHolder(null);

        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    if (!livingEntity.isValid() || !leashHolder.isOnline() || livingEntity.isLeashed()) {
                        return;
                    }

                    // If the destination is in a different world from the holder, the entity goes
                    // to the holder's location instead, so the two always end up in the same
                    // world.
                    Location destination = to.getWorld() == leashHolder.getWorld() ? to : leashHolder.getLocation();
                    if (livingEntity.teleport(destination)) {
                        livingEntity.setLeashHolder(leashHolder);
                        trackEntityLeash(livingEntity, leashHolder);

                        // Mark as teleported to prevent lead drop on death.
                        teleportedEntities.put(entityId, true);
                        // The no-drop flag lasts 200 ticks.
                        plugin.getServer().getScheduler().runTaskLater(plugin,
                            () -> teleportedEntities.remove(entityId), 200L);
                    }
                } finally {
                    // finally clears the remembered holder whether the task returns early, throws
                    // or succeeds.
                    recentlyUnleashedEntities.remove(entityId);
                }
            }
        }.runTaskLater(plugin, 1L);
    }

    /**
     * Collects the player's tracked entities now and moves them one tick later, when
     * player.getLocation() gives the position after the teleport.
     */
    public void handlePlayerTeleport(Player player) {
        if (!plugin.getConfigManager().isUnbreakableLeashEnabled()) return;
        if (!plugin.getPermissionManager().hasUnbreakableLeashPermission(player)) return;

        List<LivingEntity> leashedEntities = new ArrayList<>();
        UUID playerId = player.getUniqueId();

        for (Map.Entry<UUID, UUID> entry : trackedLeashHolders.entrySet()) {
            if (!playerId.equals(entry.getValue())) {
                continue;
            }

            // Server.getEntity returns null when the entity is not found; such entries are skipped
            // but stay tracked.
            Entity entity = plugin.getServer().getEntity(entry.getKey());
            if (entity instanceof LivingEntity && entity.isValid()) {
                leashedEntities.add((LivingEntity) entity);
            }
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline() || !plugin.getConfigManager().isUnbreakableLeashEnabled()) {
                    return;
                }

                if (!plugin.getPermissionManager().hasUnbreakableLeashPermission(player)) {
                    return;
                }

                Location destination = player.getLocation();
                for (LivingEntity leashedEntity : leashedEntities) {
                    if (!leashedEntity.isValid()) {
                        continue;
                    }

                    UUID entityId = leashedEntity.getUniqueId();
                    try {
                        if (leashedEntity.isLeashed()) {
                            // Suppression stops handleEntityUnleash from dropping the tracking
                            // entry and scheduling its own competing re-leash.
                            suppressNextUnleashEvent(entityId);
                            leashedEntity.setLeashHolder(null);
                        }

                        if (!leashedEntity.teleport(destination)) {
                            // A refused teleport untracks the entity and leaves it unleashed.
                            trackedLeashHolders.remove(entityId);
                            continue;
                        }

                        leashedEntity.setLeashHolder(player);
                        trackEntityLeash(leashedEntity, player);
                    } catch (IllegalStateException ignored) {
                        // Leash queries can throw IllegalStateException; the entity is then
                        // untracked and the loop moves on to the others.
                        trackedLeashHolders.remove(entityId);
                    }
                }
            }
        }.runTaskLater(plugin, 1L);
    }
    
    public void handleEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        UUID entityId = entity.getUniqueId();
        // The entity is handled if it is leashed now, is tracked, or is mid-teleport and detached.
        boolean isTracked = trackedLeashHolders.containsKey(entityId) || recentlyUnleashedEntities.containsKey(entityId);

        if (!entity.isLeashed() && !isTracked) {
            return;
        }
        
        // The mid-teleport holder is preferred, because the entity has no live leash at that
        // moment.
        UUID rememberedLeashHolderUuid = recentlyUnleashedEntities.containsKey(entityId)
                ? recentlyUnleashedEntities.get(entityId)
                : trackedLeashHolders.get(entityId);

        Entity leashHolder = entity.isLeashed()
                ? entity.getLeashHolder()
                : (rememberedLeashHolderUuid == null ? null : plugin.getServer().getPlayer(rememberedLeashHolderUuid));

        // Cutting the leash with suppression stops handleEntityUnleash from scheduling a re-leash
        // of a dead entity. Any lead this causes to drop is filtered out next.
        suppressNextUnleashEvent(entityId);
        entity.setLeashHolder(null);
        
        // Remove any lead items that would have dropped due to unleashing
        event.getDrops().removeIf(item -> item.getType() == Material.LEAD);
        
        // If the holder is not a player and the entity was not recently teleported, drop a single lead.
        if (!(leashHolder instanceof Player) && !teleportedEntities.containsKey(entityId)) {
            // A null holder, e.g. a remembered player who is offline, also counts as non-player
            // and gets a lead.
            entity.getWorld().dropItemNaturally(entity.getLocation(), new ItemStack(Material.LEAD));
        }
        
        // Clean up tracking data
        trackedLeashHolders.remove(entityId);
        recentlyUnleashedEntities.remove(entityId);
        teleportedEntities.remove(entityId);
    }
    
    public void handleEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        
        LivingEntity entity = (LivingEntity) event.getEntity();
        if (!entity.isLeashed() || !(entity.getLeashHolder() instanceof Player)) return;
        
        Player player = (Player) entity.getLeashHolder();
        
        // Safe leash cancels every damage cause, not only falls, when both the config toggle and
        // the holder's permission allow it.
        if (plugin.getConfigManager().isSafeLeashEnabled() && 
            plugin.getPermissionManager().hasSafeLeashPermission(player)) {
            
            // Cancel all damage for leashed entities
            event.setCancelled(true);
            return;
        }
        
        // Otherwise, remove leash if entity would die from fall
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            // getFinalDamage includes reductions. With 4 health and 5 final fall damage the result
            // is -1, so the leash is cut and marked intentional before the killing hit, and no
            // re-leash follows.
            if (entity.getHealth() - event.getFinalDamage() <= 0) {
                markIntentionalUnleash(entity);
                entity.setLeashHolder(null);
            }
        }
    }
    
    /**
     * Clears all four collections; expiry tasks that are already scheduled still run later, but
     * they only remove entries from empty collections.
     */
    public void cleanup() {
        trackedLeashHolders.clear();
        recentlyUnleashedEntities.clear();
        teleportedEntities.clear();
        suppressedUnleashEvents.clear();
    }
    
    public void handlePlayerQuit(Player player) {
        // Clean up tracking when player quits
        UUID playerId = player.getUniqueId();
        // Entries are removed by holder value, so every entity the player held is untracked at
        // once and no re-leash is attempted after the quit.
        trackedLeashHolders.values().removeIf(uuid -> uuid.equals(playerId));
        recentlyUnleashedEntities.values().removeIf(uuid -> uuid.equals(playerId));
    }
}
