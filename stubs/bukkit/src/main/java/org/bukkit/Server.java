/*
 * Stand-in for a Bukkit server, not the real one: it holds the worlds, the online players, the
 * plugin manager, the scheduler and the commands, and advances one tick at a time.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.TickScheduler;

public class Server {
    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager(this);
    private final TickScheduler scheduler = new TickScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** Starts a server whose plugins live in folder/plugins, with one world named "world". */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        createWorld("world");
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    /** A player joins at the given location. */
    public Player addPlayer(String name, Location location) {
        Player player = new Player(name);
        players.put(player.getUniqueId(), player);
        location.getWorld().addEntity(player, location);
        return player;
    }

    /** Advances the server by one tick. */
    public void tick() {
        // Runs only the scheduler's tasks; no world or entity is advanced, unlike a real server
        // tick.
        scheduler.tick();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // An unknown label just returns false, where a Bukkit server also sends the sender an
        // unknown-command message.
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void registerCommand(String label, PluginCommand command) {
        commands.put(label.toLowerCase(), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Entity getEntity(UUID id) {
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(id)) {
                    return entity;
                }
            }
        }
        return null;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public boolean getOnlineMode() {
        // Always offline mode, whatever a real server is configured with.
        return false;
    }

    public String getName() {
        return "Bukkit stand-in";
    }

    public String getVersion() {
        return "stand-in";
    }

    public Logger getLogger() {
        return logger;
    }
}
