/*
 * Lets one player lead another by spawning a tiny, invisible, AI-less slime at the target and
 * attaching a lead from that slime to the leasher. Each leash is a PlayerLeashData record in
 * activeLeashes, keyed by the target's UUID. Once the record is registered, its per-tick
 * monitoring task moves the slime back onto the target, re-attaches the knot and pulls the target
 * toward the leasher, teleporting the target when it is stuck or too far. terminateLeash removes
 * the record, deletes the slime and hands a consumed lead back. The event handlers protect the
 * slimes, and suppressedLeadDropLocations tells callers which lead drops come from these slimes.
 */
package me.jalveza.leashmaster.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PlayerLeashManager {
    private final LeashMaster plugin;
    /**
     * Keyed by target UUID, so a target has at most one leash while a leasher may hold several;
     * entries are only removed through the two-argument remove in terminateLeash or by cleanup.
     */
    private final Map<UUID, PlayerLeashData> activeLeashes = new HashMap<>();
    /**
     * Positions of slimes whose lead is breaking or being removed; each entry lives for one
     * cleanup call or until the next-tick reattach, and shouldSuppressLeadDrop matches drops
     * within 3 blocks of any entry.
     */
    private final List<Location> suppressedLeadDropLocations = new ArrayList<>();

    public PlayerLeashManager(LeashMaster plugin) {
        this.plugin = plugin;
    }

    /**
     * The checks run in order and the first failure returns false: leasher permission, then
     * whether the target is leashable, then a lead in the main hand; existing leash state is
     * handled by the callers, not here.
     */
    public boolean canLeashPlayer(Player leasher, Player target) {
        plugin.getLogger().info("DEBUG: canLeashPlayer called for " + leasher.getName() + " trying to leash " + target.getName());
        
        if (!plugin.getPermissionManager().hasPlayerLeashPermission(leasher)) {
            plugin.getLogger().info("DEBUG: Leasher " + leasher.getName() + " lacks leashmaster.leash.player permission");
            return false;
        }

        if (!plugin.getPermissionManager().isLeashable(target)) {
            plugin.getLogger().info("DEBUG: Target " + target.getName() + " lacks leashmaster.leashable permission");
            return false;
        }

        if (leasher.getInventory().getItemInMainHand().getType() != Material.LEAD) {
            plugin.getLogger().info("DEBUG: Leasher " + leasher.getName() + " is not holding a lead");
            return false;
        }
        
        plugin.getLogger().info("DEBUG: All checks passed - can leash player");
        return true;
    }

    /**
     * Returns true whenever the click concerned an existing leash, so a click on someone else's
     * captive is consumed without change and the owner's click toggles the leash off and returns
     * the lead; false only comes from a failed permission/lead check or a failed leashPlayer.
     */
    public boolean handlePlayerLeashInteraction(Player leasher, Player target) {
        plugin.getLogger().info("DEBUG: handlePlayerLeashInteraction called for " + leasher.getName() + " -> " + target.getName());
        
        final PlayerLeashData existingLeash = activeLeashes.get(target.getUniqueId());
        if (existingLeash != null) {
            if (!existingLeash.isOwnedBy(leasher)) {
                plugin.getLogger().info("DEBUG: Target is leashed by a different player");
                return true;
            }

            plugin.getLogger().info("DEBUG: Target is already leashed by this player - unleashing");
            terminateLeash(existingLeash, true);
            return true;
        }

        if (!canLeashPlayer(leasher, target)) {
            return false;
        }

        plugin.getLogger().info("DEBUG: All checks passed - leashing player");
        return leashPlayer(leasher, target);
    }

    /**
     * Linear scan over every leash comparing the clicked entity's UUID with each slime; true means
     * the entity is a managed slime, even when the clicker is not the owner and nothing is
     * changed.
     */
    public boolean handleManagedLeashEntityInteraction(Player player, Entity clickedEntity) {
        PlayerLeashData matchedLeash = null;
        for (PlayerLeashData leashData : activeLeashes.values()) {
            if (leashData.usesLeashEntity(clickedEntity)) {
                matchedLeash = leashData;
                break;
            }
        }

        if (matchedLeash == null) {
            return false;
        }

        if (matchedLeash.isOwnedBy(player)) {
            terminateLeash(matchedLeash, true);
        }

        return true;
    }

    /**
     * Order matters: the slime is spawned before the lead is taken so a spawn failure costs
     * nothing, and the record is put in the map before monitoring starts because isValid treats a
     * record missing from the map as dead.
     */
    public boolean leashPlayer(Player leasher, Player target) {
        plugin.getLogger().info("DEBUG: leashPlayer called for " + leasher.getName() + " leashing " + target.getName());
        
        if (activeLeashes.containsKey(target.getUniqueId())) {
            plugin.getLogger().info("DEBUG: Target already has active leash state");
            return false;
        }

        final PlayerLeashData leashData = new PlayerLeashData(leasher, target);

        plugin.getLogger().info("DEBUG: Creating leash slime for " + target.getName());
        final LivingEntity slime = createLeashSlime(target, leasher);
        if (slime == null) {
            plugin.getLogger().severe("Failed to create leash slime for " + target.getName());
            return false;
        }
        
        plugin.getLogger().info("DEBUG: Slime created successfully: " + slime.getUniqueId());
        leashData.setSlime(slime);

        plugin.getLogger().info("DEBUG: Slime is already leashed to target player");

        if (leasher.getGameMode() != GameMode.CREATIVE) {
            // The record is not in the map yet, so cleanup is called directly; false is passed
            // because no lead was taken from the leasher.
            if (!consumeLead(leasher)) {
                plugin.getLogger().warning("Lead disappeared before player leash creation completed");
                leashData.cleanup(false);
                return false;
            }

            // Only set in survival-like modes, so a creative leasher never gets a lead back on
            // cleanup.
            leashData.setLeadConsumed(true);
        }

        activeLeashes.put(target.getUniqueId(), leashData);

        try {
            plugin.getLogger().info("DEBUG: Starting monitoring task");
            leashData.startMonitoring(plugin);
        } catch (final RuntimeException exception) {
            plugin.getLogger().severe("Failed to start player leash monitoring: " + exception.getMessage());
            // Goes through terminateLeash so the map entry is removed and the already consumed
            // lead is returned.
            terminateLeash(leashData, true);
            return false;
        }

        plugin.getLogger().info("Player " + target.getName() + " leashed to " + leasher.getName());
        return true;
    }

    /**
     * Only reports players on the target side of a leash; a player who is only a leasher gives
     * false.
     */
    public boolean isPlayerLeashed(Player player) {
        boolean isLeashed = activeLeashes.containsKey(player.getUniqueId());
        plugin.getLogger().info("DEBUG: isPlayerLeashed check for " + player.getName() + ": " + isLeashed);
        if (isLeashed) {
            plugin.getLogger().info("DEBUG: Active leashes count: " + activeLeashes.size());
            plugin.getLogger().info("DEBUG: Active leashes keys: " + activeLeashes.keySet());
        }
        return isLeashed;
    }

    public boolean unleashPlayer(Player target) {
        // A target with no record gives null, which terminateLeash turns into false.
        return terminateLeash(activeLeashes.get(target.getUniqueId()), true);
    }

    public void handlePlayerQuit(Player quitting) {
        final UUID quittingId = quitting.getUniqueId();

        // Iterates a copy because terminateLeash removes entries from activeLeashes inside the
        // loop; every leash where the quitter is leasher or target is ended.
        for (final PlayerLeashData leashData : new ArrayList<>(activeLeashes.values())) {
            if (!leashData.involves(quittingId)) {
                continue;
            }

            terminateLeash(leashData, true);
        }
    }

    /**
     * Takes exactly one lead: a stack of 5 becomes 4, and a stack of 1 is replaced by air rather
     * than left as a zero-amount stack.
     */
    private boolean consumeLead(Player player) {
        final ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() != Material.LEAD || item.getAmount() < 1) {
            return false;
        }

        if (item.getAmount() == 1) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        } else {
            item.setAmount(item.getAmount() - 1);
        }

        return true;
    }

    /**
     * Calling it twice is harmless: a null or already terminated record returns false, and
     * remove(key, value) only deletes the entry if it still maps to this record, so it never
     * evicts a newer leash on the same target.
     */
    private boolean terminateLeash(PlayerLeashData leashData, boolean returnLead) {
        if (leashData == null || leashData.isTerminated()) {
            return false;
        }

        activeLeashes.remove(leashData.target.getUniqueId(), leashData);
        leashData.cleanup(returnLead);
        return true;
    }

    /**
     * Uses the spawn overload with a configuring function so all settings and the leash are
     * applied before the slime enters the world, avoiding a visible, collidable or AI-driven slime
     * for a tick.
     */
    private LivingEntity createLeashSlime(Player target, Player leasher) {
        plugin.getLogger().info("DEBUG: createLeashSlime called for " + target.getName() + " at location " + target.getLocation());
        
        // Create slime at player's location (hidden within the player model)
        final Location spawnLocation = target.getLocation().add(0, 1.0, 0);
        
        final LivingEntity spawnedSlime = target.getWorld().spawn(spawnLocation, Slime.class, slime -> {
            plugin.getLogger().info("DEBUG: Configuring slime entity: " + slime.getUniqueId());
            
            // Set slime to smallest size
            slime.setSize(0);
            
            // Disable AI completely
            slime.setAI(false);
            
            // Disable gravity so slime stays in place
            slime.setGravity(false);
            
            // Make slime silent and invisible
            slime.setSilent(true);
            slime.setInvisible(true);
            slime.setCollidable(false);
            slime.setInvulnerable(true);
            
            plugin.getLogger().info("DEBUG: Configured slime properties");
            
            // Leash slime to the leasher player (creates leash knot)
            slime.setLeashHolder(leasher);
            plugin.getLogger().info("DEBUG: Set slime leash holder to leasher");
        });
        plugin.getLogger().info("DEBUG: Slime creation completed: " + (spawnedSlime != null ? spawnedSlime.getUniqueId() : "null"));
        return spawnedSlime;
    }

    /**
     * Unleashes by a player pass through; any other reason on a managed slime, such as distance,
     * is undone by setting the holder again one tick later.
     */
    public void handleUnleashEvent(EntityUnleashEvent event) {
        if (event.getReason() == EntityUnleashEvent.UnleashReason.PLAYER_UNLEASH) {
            return; // Allow normal unleashing
        }

        // Check if this is our leash slime
        for (final PlayerLeashData leashData : activeLeashes.values()) {
            if (leashData.getSlime() == event.getEntity()) {
                // The lead the broken leash drops is suppressed until the reattach, so no lead is
                // duplicated.
                final Location suppressionLocation = event.getEntity().getLocation().clone();
                // The slime's current position is listed so the lead item dropped by this break
                // can be suppressed until the reattach task runs.
                suppressedLeadDropLocations.add(suppressionLocation);
                // Reattach on the next tick by setting the leash holder back to the leasher
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // The entry is removed before reattaching, so suppression covers only the
                        // tick between the break and the reattach.
                        suppressedLeadDropLocations.remove(suppressionLocation);
                        // cleanup sets slime to null, so a leash terminated during that tick is
                        // not revived here.
                        if (leashData.slime != null && leashData.slime.isValid()) {
                            try {
                                leashData.slime.setLeashHolder(leashData.leasher);
                            } catch (final Exception ignored) {
                                // If reattachment fails, the monitoring task will retry
                            }
                        }
                    }
                }.runTask(plugin);
                break;
            }
        }
    }

    /**
     * Cancels fire only on entities that are managed slimes; every other entity keeps its normal
     * burning.
     */
    public void handleEntityCombust(EntityCombustEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;

        for (final PlayerLeashData leashData : activeLeashes.values()) {
            if (leashData.getSlime() == event.getEntity()) {
                event.setCancelled(true);
                break;
            }
        }
    }

    /**
     * Matches on the damager, so this cancels damage a managed slime would deal to others; damage
     * to the slime is not handled here.
     */
    public void handleEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof LivingEntity)) return;

        for (final PlayerLeashData leashData : activeLeashes.values()) {
            if (leashData.getSlime() == event.getDamager()) {
                event.setCancelled(true);
                break;
            }
        }
    }

    public void cleanup() {
        // Iterates a copy because terminateLeash removes entries; the final clear empties the map
        // even if a record was skipped as already terminated.
        for (final PlayerLeashData leashData : new ArrayList<>(activeLeashes.values())) {
            terminateLeash(leashData, true);
        }

        activeLeashes.clear();
    }

    /**
     * 9.0 is 3 blocks squared: a drop 2 blocks from a listed slime position gives 4 and is
     * suppressed, one 3.5 blocks away gives 12.25 and is not.
     */
    public boolean shouldSuppressLeadDrop(Location location) {
        for (final Location suppressedLocation : suppressedLeadDropLocations) {
            // Skipping other worlds first keeps distanceSquared from being called across worlds,
            // which Bukkit rejects with an exception.
            if (suppressedLocation.getWorld() != location.getWorld()) {
                continue;
            }

            if (suppressedLocation.distanceSquared(location) <= 9.0D) {
                return true;
            }
        }

        return false;
    }

    /**
     * Locations in different worlds count as infinitely far apart, so a slime or player that
     * changed world is moved over, and a change of world counts as moving.
     */
    private static double distanceSquared(Location from, Location to) {
        // An infinite result makes every threshold comparison in the monitoring task true, which
        // is why the pull step checks Double.isFinite separately.
        return from.getWorld() == to.getWorld() ? from.distanceSquared(to) : Double.POSITIVE_INFINITY;
    }

    /**
     * Inner class so each record can reach activeLeashes, suppressedLeadDropLocations and
     * terminateLeash; the terminated flag makes its cleanup run at most once.
     */
    private class PlayerLeashData {
        private final Player leasher;
        private final Player target;
        private LivingEntity slime;
        private BukkitRunnable monitoringTask;
        private boolean leadConsumed;
        private boolean terminated;
        /**
         * Target position from the previous tick, null until the first monitoring run; stuckTicks
         * counts consecutive ticks of near-zero movement while beyond the hard length.
         */
        private Location lastTargetLocation;
        private int stuckTicks = 0;
        /**
         * 0.2 is the default player walk speed and stays in effect if reading the target's speed
         * throws.
         */
        private float originalWalkSpeed = 0.2f;

        public PlayerLeashData(Player leasher, Player target) {
            this.leasher = leasher;
            this.target = target;
            try { this.originalWalkSpeed = target.getWalkSpeed(); } catch (Exception ignored) {}
        }

        public void setSlime(LivingEntity slime) {
            this.slime = slime;
        }

        public void setLeadConsumed(boolean leadConsumed) {
            this.leadConsumed = leadConsumed;
        }

        public LivingEntity getSlime() {
            return slime;
        }

        public boolean isOwnedBy(Player player) {
            // Compares UUIDs rather than Player objects, so the check holds for any Player object
            // carrying the same UUID.
            return leasher.getUniqueId().equals(player.getUniqueId());
        }

        public boolean involves(UUID playerId) {
            return leasher.getUniqueId().equals(playerId) || target.getUniqueId().equals(playerId);
        }

        public boolean usesLeashEntity(Entity entity) {
            // A record whose slime is already cleared never matches.
            return slime != null && slime.getUniqueId().equals(entity.getUniqueId());
        }

        public boolean isTerminated() {
            return terminated;
        }

        /**
         * Each tick, after a 2-tick delay: validate, reposition the slime, re-assert the holder,
         * pull the target, update stuck counting, then possibly teleport the target to the
         * leasher.
         */
        public void startMonitoring(final LeashMaster plugin) {
            plugin.getLogger().info("DEBUG: Starting monitoring task for " + target.getName());
            monitoringTask = new BukkitRunnable() {
                @Override
                public void run() {
                    if (!isValid()) {
                        plugin.getLogger().info("DEBUG: Monitoring task invalid, cleaning up");
                        // The task cancels itself through cleanup, and the lead is returned
                        // because the leash ended without the owner's click.
                        terminateLeash(PlayerLeashData.this, true);
                        return;
                    }

                    final Location leasherLoc = leasher.getLocation();
                    final Location targetLoc = target.getLocation();

                    // Keep the slime close to the target so the client can show the lead
                    // (Use a slightly softer threshold to avoid jitter)
                    final Location desiredSlimeLoc = targetLoc.clone().add(0, 1.0, 0);
                    // 0.04 is 0.2 blocks squared, so the slime is only teleported once it drifts
                    // more than 0.2 blocks; a world change gives infinity and always moves it.
                    if (distanceSquared(slime.getLocation(), desiredSlimeLoc) > 0.04) {
                        slime.teleport(desiredSlimeLoc);
                    }

                    // Ensure the knot is held by the leasher
                    try {
                        // Re-attaches when the lead broke or when something other than this
                        // leasher holds the slime.
                        if (!slime.isLeashed() || !(slime.getLeashHolder() instanceof Player) || slime.getLeashHolder() != leasher) {
                            slime.setLeashHolder(leasher);
                        }
                    } catch (Exception ignored) {}

                    // Adaptive pull so players can still safely fly; stronger when far
                    final double softLen = plugin.getConfigManager().getMaxLeashLength();
                    // For a soft length of 5 the hard length is max(10, 8) = 10; for 2 it is
                    // max(4, 5) = 5, so short leashes still get at least 3 blocks of slack.
                    final double hardLen = Math.max(softLen * 2.0, softLen + 3.0);
                    final double distSq = distanceSquared(targetLoc, leasherLoc);
                    final double softSq = softLen * softLen;
                    final double hardSq = hardLen * hardLen;

                    // Across worlds there is no direction to pull in.
                    if (distSq > softSq && Double.isFinite(distSq)) {
                        Vector toLeasher = leasherLoc.toVector().subtract(targetLoc.toVector());
                        // Guards against normalizing a zero-length vector when both players share
                        // a position.
                        if (toLeasher.lengthSquared() > 1e-8) {
                            Vector dir = toLeasher.clone().normalize();
                            double dist = Math.sqrt(distSq);
                            // Strength scales with how far beyond soft length we are
                            double overshoot = Math.max(0.0, dist - softLen);
                            double scale = Math.min(2.0, overshoot / softLen); // 0..2
                            double baseStrength = 0.14; // subtle pull
                            // Soft length 5 at distance 8: overshoot 3, scale 0.6, strength 0.14 ×
                            // 1.72 ≈ 0.24; at distance 20 the scale caps at 2 and the strength at
                            // 0.14 × 3.4 = 0.476.
                            double strength = baseStrength * (1.0 + 1.2 * scale);

                            // Only apply small vertical help to prevent air striding,
                            // but cap strongly so it doesn't override intentional flight
                            Vector pull = dir.multiply(strength);
                            double dy = leasherLoc.getY() - targetLoc.getY();
                            double verticalFactor = 0.06 * dy;
                            // The vertical term is 0.06 per block of height difference, clamped to
                            // ±0.6: a leasher 5 blocks up adds 0.3, one 15 blocks up adds the 0.6
                            // cap.
                            verticalFactor = Math.max(-0.6, Math.min(0.6, verticalFactor));
                            pull.setY(pull.getY() + verticalFactor);

                            // When target is grounded and leasher is clearly above, give a soft upward assist
                            boolean onGroundApprox = targetLoc.clone().subtract(0, 0.1, 0).getBlock().getType().isSolid();
                            if (onGroundApprox && dy > 0.75) {
                                pull.setY(Math.max(pull.getY(), 0.35));
                            }

                            // Keeps 30% of the target's own velocity and adds the pull, then
                            // scales the result down to at most 1.5 blocks per tick.
                            Vector blended = target.getVelocity().multiply(0.3).add(pull);
                            // cap speed lower so we don't override player slowness or flight
                            final double maxSpeed = 1.5;
                            if (blended.length() > maxSpeed) {
                                blended.normalize().multiply(maxSpeed);
                            }
                            target.setVelocity(blended);
                        }
                    }

                    // Stuck detection: if we're beyond hard length and not moving for a while,
                    // teleport unless the leasher is clearly flying/fast.
                    final boolean farBeyond = distSq > hardSq;
                    // 0.5 squared speed is about 0.71 blocks per tick; a flying or fast leasher
                    // disables the stuck teleport so the target is not yanked while the leasher
                    // travels.
                    final boolean isLeasherFast = leasher.isFlying() || leasher.getVelocity().lengthSquared() > 0.5;
                    if (lastTargetLocation != null) {
                        double movedSq = distanceSquared(targetLoc, lastTargetLocation);
                        // Moving under 0.1 blocks per tick while past the hard length counts as
                        // stuck; any real movement, or coming back within the hard length, resets
                        // the count.
                        if (farBeyond && movedSq < 0.01) {
                            stuckTicks++;
                        } else {
                            stuckTicks = 0;
                        }
                    }
                    // Recorded after the comparison so the next tick measures this tick's
                    // movement.
                    lastTargetLocation = targetLoc.clone();

                    // If configured, teleport when super far
                    if (plugin.getConfigManager().isTeleportOnFarEnabled()) {
                        double tpDist = plugin.getConfigManager().getTeleportOnFarDistance();
                        if (distSq > tpDist * tpDist) {
                            // May return leasherLoc itself when no spot in the search cube
                            // qualifies.
                            Location safe = findSafeLocation(leasherLoc);
                            target.teleport(safe);
                            target.setVelocity(new Vector(0, 0, 0));
                            try {
                                // Move the slime to the new location
                                Location newSlimeLoc = safe.clone().add(0, 1.0, 0);
                                if (slime != null && slime.isValid()) {
                                    slime.teleport(newSlimeLoc);
                                    slime.setLeashHolder(leasher);
                                }
                            } catch (Exception ignored) {}
                            // Resetting the reference position keeps the teleport jump from being
                            // read as movement or stuckness on the next tick.
                            lastTargetLocation = safe.clone();
                            stuckTicks = 0;
                            return;
                        }
                    }

                    // If stuck for ~1 second and leasher isn't in an obviously fast state, teleport to a safe location near leasher
                    if (stuckTicks >= 20 && !isLeasherFast) {
                        Location safe = findSafeLocation(leasherLoc);
                        target.teleport(safe);
                        target.setVelocity(new Vector(0, 0, 0));
                        try {
                            Location newSlimeLoc = safe.clone().add(0, 1.0, 0);
                            if (slime != null && slime.isValid()) {
                                slime.teleport(newSlimeLoc);
                                slime.setLeashHolder(leasher);
                            }
                        } catch (Exception ignored) {}
                        lastTargetLocation = safe.clone();
                        stuckTicks = 0;
                    }
                }
            };

            // Delay and period are fixed at 2 and 1 ticks here.
            monitoringTask.runTaskTimer(
                    plugin,
                    2L, // Start after 2 ticks
                    1L  // Run every tick
            );
            plugin.getLogger().info("DEBUG: Monitoring task started with delay: " + plugin.getConfigManager().getLeashedCheckDelay());
        }

        /**
         * Instance field decremented once per isValid call, so it covers the first 10 monitoring
         * runs.
         */
        private int leashInitGraceTicks = 10; // ticks to allow leashing to settle on spawn

        private boolean isValid() {
            // A record that was terminated or replaced in the map reports invalid, which stops its
            // own task through terminateLeash.
            if (terminated || activeLeashes.get(target.getUniqueId()) != this) {
                return false;
            }

            final boolean targetOnline = target.isOnline();
            final boolean leasherOnline = leasher.isOnline();
            final boolean slimeValid = slime != null && slime.isValid();
            boolean slimeLeashed = slime != null && slime.isLeashed();
            
            // During the grace period, don't fail solely on leash state. Try to reattach instead.
            if (leashInitGraceTicks > 0) {
                leashInitGraceTicks--;
                // During the grace period a missing leash is re-attached here instead of failing
                // the check.
                if (slimeValid && !slimeLeashed) {
                    try {
                        slime.setLeashHolder(leasher);
                        slimeLeashed = slime.isLeashed(); // update status after attempt
                    } catch (Exception ignored) {}
                }
                // Consider valid if basic entities exist; leash state will settle shortly
                return targetOnline && leasherOnline && slimeValid;
            }
            
            // After the grace period leash state does not affect the result; it only appears in
            // the log, and re-attaching is left to the run step.
            final boolean isValid = targetOnline && leasherOnline && slimeValid;
            if (!isValid) {
                plugin.getLogger().info("DEBUG: isValid check failed - targetOnline: " + targetOnline + 
                                       ", leasherOnline: " + leasherOnline + 
                                       ", zombieValid: " + slimeValid + 
                                       ", zombieLeashed: " + slimeLeashed);
            }
            return isValid;
        }

        public void cleanup(boolean returnLead) {
            // Returns at once on repeat calls, so the slime is removed and the lead returned at
            // most once per record.
            if (terminated) {
                return;
            }

            terminated = true;
            plugin.getLogger().info("DEBUG: Cleaning up leash for " + target.getName());

            if (monitoringTask != null) {
                // Cancelled first so no further tick runs against a slime that is about to be
                // removed.
                monitoringTask.cancel();
                monitoringTask = null;
            }

            // The slime's position is listed only while removal runs, so shouldSuppressLeadDrop
            // only matches lead drops raised during this cleanup call or a pending reattach.
            if (slime != null && slime.isValid()) {
                final Location suppressionLocation = slime.getLocation().clone();
                suppressedLeadDropLocations.add(suppressionLocation);

                try {
                    // The inner finally removes the slime even if clearing the holder throws; the
                    // outer one always takes the suppression entry back out, even if removal
                    // throws.
                    try {
                        if (slime.isLeashed()) {
                            slime.setLeashHolder(null);
                        }
                    } finally {
                        slime.remove();
                    }
                    plugin.getLogger().info("DEBUG: Removed slime entity");
                } finally {
                    suppressedLeadDropLocations.remove(suppressionLocation);
                }
            }

            // Cleared so a pending reattach task and usesLeashEntity see the leash as gone.
            slime = null;

            // Restore original walk speed if possible
            if (target.isOnline()) {
                try {
                    target.setWalkSpeed(originalWalkSpeed);
                } catch (Exception ignored) {}
            }

            if (returnLead && leadConsumed) {
                // Reset before adding the item so a lead can only be returned once.
                leadConsumed = false;
                final ItemStack lead = new ItemStack(Material.LEAD);
                final Map<Integer, ItemStack> leftovers = leasher.getInventory().addItem(lead);
                // addItem reports what did not fit, and those items are dropped at the leasher
                // instead of being lost.
                for (final ItemStack leftover : leftovers.values()) {
                    leasher.getWorld().dropItemNaturally(leasher.getLocation(), leftover);
                }
                plugin.getLogger().info("DEBUG: Returned lead to " + leasher.getName());
            }
        }

        /**
         * Scans up to 343 offsets; x is the outer loop, so the first match in the x = -3 slice
         * wins over nearer spots in later slices, and integer offsets keep the input's fractional
         * coordinates.
         */
        private Location findSafeLocation(Location location) {
            // Search a 7x7x7 area around the given location, each column from its layer outward
            for (int x = -3; x <= 3; x++) {
                for (int y : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                    for (int z = -3; z <= 3; z++) {
                        final Location testLoc = location.clone().add(x, y, z);
                        // Accept a non-solid block with air above it and a solid block below it
                        if (!testLoc.getBlock().getType().isSolid() && 
                            testLoc.clone().add(0, 1, 0).getBlock().getType().isAir() && 
                            testLoc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                            return testLoc;
                        }
                    }
                }
            }
            // If no safe location found, return the original location
            return location;
        }
    }
}
