package me.jalveza.leashmaster;

import me.jalveza.leashmaster.commands.DebugCommand;
import me.jalveza.leashmaster.listeners.EntityLeashListener;
import me.jalveza.leashmaster.listeners.LeashListener;
import me.jalveza.leashmaster.listeners.PlayerLeashListener;
import me.jalveza.leashmaster.managers.ConfigManager;
import me.jalveza.leashmaster.managers.EntityLeashManager;
import me.jalveza.leashmaster.managers.LeashManager;
import me.jalveza.leashmaster.managers.PermissionManager;
import me.jalveza.leashmaster.managers.PlayerLeashManager;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for LeashMaster.
 * Allows players to leash any entity with configurable permissions.
 */
public class LeashMaster extends JavaPlugin {

    private static LeashMaster instance;
    
    private ConfigManager configManager;
    private PermissionManager permissionManager;
    private LeashManager leashManager;
    private PlayerLeashManager playerLeashManager;
    private EntityLeashManager entityLeashManager;

    @Override
    public void onEnable() {
        // Set before the managers are built so getInstance() is already non-null for anything that
        // calls it during setup.
        instance = this;
        
        // Initialize managers
        initializeManagers();
        
        // Register listeners
        registerListeners();
        
        // Register commands
        registerCommands();
        
        // Initialize bStats metrics
        new Metrics(this, 22471); // bStats ID for LeashMaster
        
        // Managers are built before listeners and commands are registered, so no handler or
        // executor can see a null manager getter.
        getLogger().info("LeashMaster v" + getDescription().getVersion() + " has been enabled!");
    }

    @Override
    public void onDisable() {
        // Clean up resources
        if (playerLeashManager != null) {
            // The managers can still be null here if onEnable failed before initializeManagers
            // assigned them.
            playerLeashManager.cleanup();
        }
        
        if (entityLeashManager != null) {
            entityLeashManager.cleanup();
        }
        
        getLogger().info("LeashMaster has been disabled!");
        // Cleared only after cleanup, so getInstance() stays usable while the managers shut down
        // and is null once the plugin is disabled.
        instance = null;
    }

    private void initializeManagers() {
        configManager = new ConfigManager(this);
        permissionManager = new PermissionManager(this);
        leashManager = new LeashManager(this);
        playerLeashManager = new PlayerLeashManager(this);
        entityLeashManager = new EntityLeashManager(this);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new LeashListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerLeashListener(this), this);
        getServer().getPluginManager().registerEvents(new EntityLeashListener(this), this);
    }

    private void registerCommands() {
        DebugCommand debugCommand = new DebugCommand(this);
        // "lmdebug" must be declared in plugin.yml, or getCommand returns null and enabling fails
        // on this line.
        getCommand("lmdebug").setExecutor(debugCommand);
        getCommand("lmdebug").setTabCompleter(debugCommand);
    }

    /**
     * Gets the singleton instance of the plugin.
     *
     * @return The plugin instance
     */
    public static LeashMaster getInstance() {
        // Null before onEnable has run and after onDisable.
        return instance;
    }

    /**
     * Gets the configuration manager.
     *
     * @return The ConfigManager instance
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Gets the permission manager.
     *
     * @return The PermissionManager instance
     */
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    /**
     * Gets the leash manager.
     *
     * @return The LeashManager instance
     */
    public LeashManager getLeashManager() {
        return leashManager;
    }

    /**
     * Gets the player leash manager.
     *
     * @return The PlayerLeashManager instance
     */
    public PlayerLeashManager getPlayerLeashManager() {
        return playerLeashManager;
    }

    /**
     * Gets the entity leash manager.
     *
     * @return The EntityLeashManager instance
     */
    public EntityLeashManager getEntityLeashManager() {
        return entityLeashManager;
    }
}
