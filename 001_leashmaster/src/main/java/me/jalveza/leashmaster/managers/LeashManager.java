package me.jalveza.leashmaster.managers;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Player-facing leash and unleash actions: the eligibility checks, lead consumption and feedback.
 */
public class LeashManager {
    private final LeashMaster plugin;
    
    public LeashManager(LeashMaster plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Checks run in order and the first failure returns false. An IllegalStateException from the
     * leash queries is treated as "not leashed".
     */
    public boolean canLeashEntity(Player player, LivingEntity entity) {
        plugin.getLogger().fine("DEBUG: canLeashEntity called for " + player.getName() + " on " + entity.getType() + " (UUID: " + entity.getUniqueId() + ")");
        
        // Only living entity types can be leashed
        if (!entity.getType().isAlive()) {
            plugin.getLogger().fine("DEBUG: Entity is not alive - " + entity.getType());
            return false;
        }
        
        try {
            if (entity.isLeashed() && entity.getLeashHolder() == player) {
                plugin.getLogger().fine("DEBUG: Entity already leashed to this player");
                return false; // Already leashed to this player
            }
        } catch (IllegalStateException e) {
            // Entity is not leashed - this is normal, continue
            plugin.getLogger().fine("DEBUG: Entity not leashed (IllegalStateException in canLeashEntity)");
        }
        
        try {
            // An entity leashed to someone else may only be taken over by a player with the
            // unbreakable permission, and that player passes this check.
            if (entity.isLeashed() && !plugin.getPermissionManager().hasUnbreakableLeashPermission(player)) {
                plugin.getLogger().fine("DEBUG: Entity leashed to someone else and player lacks unbreakable leash permission");
                return false; // Leashed to someone else and player doesn't have permission to override
            }
        } catch (IllegalStateException e) {
            // Entity is not leashed - this is normal, continue  
            plugin.getLogger().fine("DEBUG: Entity not leashed (IllegalStateException in canLeashEntity)");
        }
        
        // Check if player is in spectator mode
        if (player.getGameMode() == GameMode.SPECTATOR) {
            plugin.getLogger().fine("DEBUG: Player is in spectator mode");
            return false;
        }
        
        // Check if player has lead in hand
        ItemStack item = player.getInventory().getItem(EquipmentSlot.HAND);
        if (item == null || item.getType() != Material.LEAD) {
            plugin.getLogger().fine("DEBUG: Player not holding lead - item: " + (item != null ? item.getType() : "null"));
            return false;
        }
        
        // Check permissions
        if (!plugin.getPermissionManager().hasLeashPermission(player, entity.getType())) {
            plugin.getLogger().fine("DEBUG: Player lacks permission to leash " + entity.getType());
            return false;
        }
        
        plugin.getLogger().fine("DEBUG: canLeashEntity returning true for " + player.getName() + " on " + entity.getType());
        return true;
    }
    
    /**
     * Expects canLeashEntity to have passed. The leash is set in a task, but the sound, swing,
     * lead consumption and message happen immediately, even if the task later finds the entity
     * already leashed and the player may not take it over.
     */
    public void leashEntity(Player player, LivingEntity entity, EquipmentSlot hand) {
        plugin.getLogger().fine("DEBUG: leashEntity called for " + player.getName() + " on " + entity.getType() + " (UUID: " + entity.getUniqueId() + ")");
        
        // If entity is already leashed to this player, don't proceed
        try {
            if (entity.isLeashed() && entity.getLeashHolder() == player) {
                plugin.getLogger().fine("DEBUG: Entity already leashed to this player - skipping");
                return;
            }
        } catch (IllegalStateException e) {
            plugin.getLogger().fine("DEBUG: Entity not leashed (IllegalStateException in leashEntity)");
        }
        
        plugin.getLogger().fine("DEBUG: Setting leash holder to " + player.getName());
        // Set the leash in a separate scheduled task
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // As in canLeashEntity, a player with the unbreakable permission takes over a
                    // leashed entity.
                    if (!entity.isLeashed() || plugin.getPermissionManager().hasUnbreakableLeashPermission(player)) {
                        entity.setLeashHolder(player);
                        // Track the leash
                        plugin.getEntityLeashManager().trackEntityLeash(entity, player);
                        plugin.getLogger().fine("DEBUG: Leash holder set successfully");
                    } else {
                        plugin.getLogger().fine("DEBUG: Entity was already leashed during task execution");
                    }
                } catch (IllegalStateException e) {
                    plugin.getLogger().fine("DEBUG: Entity not leashed during task execution (IllegalStateException)");
                }
            }
        }.runTaskLater(plugin, 0L);
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, SoundCategory.PLAYERS, 1.0f, 1.0f);
        
        // Only swing arm (no particles)
        if (hand == EquipmentSlot.HAND) {
            player.swingMainHand();
        } else {
            player.swingOffHand();
        }
        
        // Consume lead if not in creative mode
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack item = player.getInventory().getItem(hand);
            if (item != null) {
                int oldAmount = item.getAmount();
                // A stack of 3 becomes 2. A stack of 1 goes to 0, which leaves the slot empty.
                item.setAmount(item.getAmount() - 1);
                plugin.getLogger().fine("DEBUG: Consumed lead - old amount: " + oldAmount + ", new amount: " + item.getAmount());
            } else {
                plugin.getLogger().fine("DEBUG: No item found in hand to consume");
            }
        } else {
            plugin.getLogger().fine("DEBUG: Player in creative mode - not consuming lead");
        }
        
        // Send action bar message
        sendActionBar(player, "§aSuccessfully leashed " + entity.getType().name().toLowerCase().replace("_", " "));
        plugin.getLogger().fine("DEBUG: leashEntity completed successfully");
    }
    
    public void unleashEntity(Player player, LivingEntity entity) {
        plugin.getLogger().fine("DEBUG: unleashEntity called for " + player.getName() + " on " + entity.getType() + " (UUID: " + entity.getUniqueId() + ")");
        
        // Check if entity is leashed using the public API
        try {
            if (!entity.isLeashed()) {
                plugin.getLogger().fine("DEBUG: Entity is not leashed");
                return;
            }
            
            // A reference comparison: only the exact holder may unleash.
            if (entity.getLeashHolder() != player) {
                plugin.getLogger().fine("DEBUG: Entity leashed to different player: " + (entity.getLeashHolder() != null ? entity.getLeashHolder().getName() : "null"));
                return;
            }
        } catch (IllegalStateException e) {
            // Entity is not leashed
            plugin.getLogger().fine("DEBUG: Entity not leashed (IllegalStateException in unleashEntity)");
            return;
        }
        
        plugin.getLogger().fine("DEBUG: Removing leash from entity");
        // Remove leash and return lead to player
        plugin.getEntityLeashManager().markIntentionalUnleash(entity);
        entity.setLeashHolder(null);
        
        // Give player the lead back (if not creative mode)
        if (player.getGameMode() == GameMode.CREATIVE) {
            sendActionBar(player, "§aSuccessfully unleashed " + entity.getType().name().toLowerCase().replace("_", " "));
        } else {
            ItemStack leadItem = new ItemStack(Material.LEAD, 1);
            // addItem returns the items that did not fit, so an empty result means the lead was
            // stored.
            if (player.getInventory().addItem(leadItem).isEmpty()) {
                plugin.getLogger().fine("DEBUG: Lead added to inventory successfully");
                sendActionBar(player, "§aSuccessfully unleashed " + entity.getType().name().toLowerCase().replace("_", " "));
            } else {
                // Drop on ground if inventory full
                player.getWorld().dropItemNaturally(player.getLocation(), leadItem);
                plugin.getLogger().fine("DEBUG: Inventory full - lead dropped at player location");
                sendActionBar(player, "§eUnleashed " + entity.getType().name().toLowerCase().replace("_", " ") + " - lead dropped (inventory full)");
            }
        }
        
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, SoundCategory.PLAYERS, 1.0f, 1.0f);
        // Always swings the main hand, whichever hand was used.
        player.swingMainHand();
        plugin.getLogger().fine("DEBUG: unleashEntity completed successfully");
    }
    
    public void handleLeashFailure(Player player) {
        plugin.getLogger().fine("DEBUG: handleLeashFailure called for " + player.getName());
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.PLAYERS, 1.0f, 1.0f);
        sendActionBar(player, "§cCannot leash this entity!");
        plugin.getLogger().fine("DEBUG: handleLeashFailure completed");
    }
    
    private void sendActionBar(Player player, String message) {
        // Shown as a subtitle with an empty title: no fade in, 10 ticks on screen, no fade out.
        player.sendTitle("", message, 0, 10, 0);
    }
}
