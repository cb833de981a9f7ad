package me.jalveza.leashmaster.managers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class PermissionManager {

    private final LeashMaster plugin;
    private final Map<EntityType, Permission> entityPermissions;

    public PermissionManager(LeashMaster plugin) {
        this.plugin = plugin;
        this.entityPermissions = new HashMap<>();
        
        // Register all entity permissions dynamically
        registerEntityPermissions();
    }

    /**
     * Registers permissions for all living entity types except players
     */
    private void registerEntityPermissions() {
        // These counts only feed the summary log; already-registered types land in neither count.
        int registeredCount = 0;
        int skippedCount = 0;
        
        // Iterate through all entity types
        for (EntityType entityType : EntityType.values()) {
            // Skip non-living entities and special types
            if (entityType == EntityType.PLAYER || 
                entityType == EntityType.UNKNOWN || 
                !entityType.isAlive()) {
                skippedCount++;
                continue;
            }
            
            // Names are built from the enum name, so WANDERING_TRADER becomes
            // "leashmaster.leash.wandering_trader"; Locale.ROOT keeps the lowercasing independent
            // of the server's default locale, and hasLeashPermission must build the same string.
            String permissionName = "leashmaster.leash." + entityType.name().toLowerCase(Locale.ROOT);
            String description = "Allows the player to leash " + entityType.name().toLowerCase(Locale.ROOT) + "s.";
            
            // Determine default permission based on entity type
            PermissionDefault permissionDefault = getDefaultPermissionForEntity(entityType);
            
            Permission permission = new Permission(permissionName, description, permissionDefault);

            // Bukkit's addPermission throws IllegalArgumentException when the name is already
            // registered, so that path reuses the existing Permission instead.
            try {
                plugin.getServer().getPluginManager().addPermission(permission);
                entityPermissions.put(entityType, permission);
                registeredCount++;
                plugin.getLogger().fine("Registered permission: " + permissionName + " (default: " + permissionDefault + ")");
            } catch (IllegalArgumentException e) {
                // Permission already registered
                Permission existing = plugin.getServer().getPluginManager().getPermission(permissionName);
                // If the lookup returns null, the type is left out of the map but players can
                // still be checked by name.
                if (existing != null) {
                    entityPermissions.put(entityType, existing);
                }
                plugin.getLogger().fine("Permission already exists: " + permissionName);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to register permission for " + entityType.name() + ": " + e.getMessage());
            }
        }
        
        plugin.getLogger().info("Dynamic permission registration complete: " + 
                               registeredCount + " registered, " + skippedCount + " skipped");
    }

    /**
     * Determines the permission default for each entity type
     * Hostile mobs require explicit permission
     */
    private PermissionDefault getDefaultPermissionForEntity(EntityType entityType) {
        // Switching on the name string rather than enum constants lets labels for types this
        // server's EntityType lacks still compile; such labels simply never match.
        switch (entityType.name()) {
            // Passive mobs that are granted by default
            case "ALLAY", "ARMADILLO", "AXOLOTL", "CAMEL", "CAT", 
                 "CHICKEN", "COW", "DONKEY", "FROG", "GLOW_SQUID", 
                 "HORSE", "MOOSHROOM", "MULE", "OCELOT", "PARROT", 
                 "PIG", "RABBIT", "SHEEP", "SKELETON_HORSE", "SNIFFER",
                 "SNOW_GOLEM", "SQUID", "STRIDER", "TURTLE", "VILLAGER",
                 "WANDERING_TRADER": 
                return PermissionDefault.TRUE;
                
            // Neutral mobs that are granted by default
            case "BEE", "DOLPHIN", "FOX", "GOAT", "IRON_GOLEM", 
                 "LLAMA", "TRADER_LLAMA", "POLAR_BEAR", "WOLF": 
                return PermissionDefault.TRUE;
                
            // Hostile mobs - require explicit permission
            case "BLAZE", "BOGGED", "BREEZE", "CREEPER", "ELDER_GUARDIAN", 
                 "ENDERMITE", "EVOKER", "GUARDIAN", "HUSK", "MAGMA_CUBE", 
                 "PHANTOM", "PIGLIN_BRUTE", "PILLAGER", "RAVAGER", "SHULKER", 
                 "SILVERFISH", "SKELETON", "SLIME", "STRAY", "VEX", 
                 "VINDICATOR", "WARDEN", "WITCH", "WITHER", "WITHER_SKELETON", 
                 "ZOMBIE", "ZOMBIE_VILLAGER": 
                return PermissionDefault.FALSE;
                
            // Bats and aquatic mobs that need explicit permission
            case "BAT", "COD", "PUFFERFISH", "SALMON", "TADPOLE", 
                 "TROPICAL_FISH": 
                return PermissionDefault.FALSE;
                
            // Other mobs that need explicit permission
            case "CAVE_SPIDER", "DROWNED", "ENDERMAN", "PANDA", 
                 "PIGLIN", "SPIDER", "ZOMBIFIED_PIGLIN": 
                return PermissionDefault.FALSE;
                
            // Nether mobs - require permission
            case "GHAST", "HOGLIN", "ZOGLIN": 
                return PermissionDefault.FALSE;
                
            // Any other mob requires explicit permission
            default: 
                // Any living type not listed here, including ones added later, needs an explicit
                // grant.
                return PermissionDefault.FALSE;
        }
    }

    /**
     * Checks if a player has permission to leash a specific entity type
     */
    public boolean hasLeashPermission(Player player, EntityType entityType) {
        // This must match the lowercasing at registration or the per-type node would never be
        // found.
        String entityTypeName = entityType.name().toLowerCase(Locale.ROOT);
        
        // Check wildcard permission first
        if (player.hasPermission("leashmaster.leash.*")) {
            return true;
        }
        
        // Check specific entity permission
        return player.hasPermission("leashmaster.leash." + entityTypeName);
    }

    public boolean hasPlayerLeashPermission(Player player) {
        return player.hasPermission("leashmaster.leash.player");
    }

    public boolean isLeashable(Player player) {
        return player.hasPermission("leashmaster.leashable");
    }

    public boolean hasUnbreakableLeashPermission(Player player) {
        return player.hasPermission("leashmaster.unbreakableleash");
    }

    public boolean hasSafeLeashPermission(Player player) {
        return player.hasPermission("leashmaster.safeleash");
    }

    /**
     * Returns a copy of all registered entity permissions
     */
    public Map<EntityType, Permission> getEntityPermissions() {
        // The map is copied so callers cannot change this manager's entries; the Permission
        // objects inside are shared, not copied.
        return new HashMap<>(entityPermissions);
    }
}
