/*
 * Wraps the plugin's Bukkit FileConfiguration and exposes typed getters, each with its own
 * fallback default. The constructor writes the bundled default file if none exists, caches the
 * loaded configuration and runs a one-time migration of old player-leash defaults. reloadConfig
 * re-reads the file and refreshes the cached reference, so later getter calls see the new values;
 * it does not rerun the migration.
 */
package me.jalveza.leashmaster.managers;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final LeashMaster plugin;
    private FileConfiguration config;
    
    public ConfigManager(LeashMaster plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    private void loadConfig() {
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
        migratePlayerLeashDefaults();
    }

    private void migratePlayerLeashDefaults() {
        // Files marked version 2 or higher are skipped, so the migration runs once; a missing
        // version key counts as 1.
        if (config.getInt("config-version", 1) >= 2) {
            return;
        }

        // A file holding neither key has nothing to migrate. An unreadable file loads empty, so it
        // is left as it is rather than overwritten.
        if (!config.isSet("max-leash-length") && !config.isSet("teleport-on-far.distance")) {
            return;
        }

        // Only a value still at the old default of 10.0 is changed, compared within 0.0001 to
        // allow for floating-point parsing. A missing key also reads as 10.0, so it is written as
        // 5.0. Custom values stay.
        if (Math.abs(config.getDouble("max-leash-length", 10.0) - 10.0) < 0.0001) {
            config.set("max-leash-length", 5.0);
        }

        if (Math.abs(config.getDouble("teleport-on-far.distance", 10.0) - 10.0) < 0.0001) {
            config.set("teleport-on-far.distance", 20.0);
        }

        // Stamping version 2 before saving stops the next startup from rewriting the values again.
        config.set("config-version", 2);
        plugin.saveConfig();
        plugin.getLogger().info("Updated legacy player-leash defaults to match LeashMaster Pro");
    }
    
    public void reloadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }
    
    public int getLeashedCheckDelay() {
        return config.getInt("Leashed-Check-Delay", 5);
    }
    
    public long getCooldownTimeMillis() {
        // Negative cooldowns are clamped, e.g. -100 becomes 0.
        return Math.max(0, config.getLong("cooldown-time", 500));
    }
    
    public double getMaxLeashLength() {
        return config.getDouble("max-leash-length", 5.0);
    }
    
    public boolean isUnbreakableLeashEnabled() {
        return config.getBoolean("unbreakable-leash.enabled", true);
    }
    
    public boolean isSafeLeashEnabled() {
        return config.getBoolean("safe-leash.enabled", true);
    }
    
    public boolean isPlayerLeashingEnabled() {
        return config.getBoolean("player-leashing.enabled", true);
    }
    
    public boolean isTeleportOnFarEnabled() {
        return config.getBoolean("teleport-on-far.enabled", true);
    }
    
    public double getTeleportOnFarDistance() {
        return config.getDouble("teleport-on-far.distance", 20.0);
    }
}
