/*
 * Gives each test a new Server in a JUnit temporary folder, with the plugin loaded from
 * target/classes and enabled. It adds short helpers that place players and mobs on the line y 64,
 * z 0 and fire events through the plugin manager. Each test or its setUp must call start. stop
 * disables the plugin after every test only if it is still enabled, so a test that disables it
 * itself is not disabled twice.
 */
package me.jalveza.leashmaster;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a temporary folder and loads the plugin from its plugin.yml. */
abstract class PluginHarness {
    @TempDir
    File folder;
    Server server;
    Plugin plugin;
    World world;

    void start() throws Exception {
        File bStats = new File(folder, "plugins/bStats/config.yml");
        bStats.getParentFile().mkdirs();
        // bStats is switched off before the plugin enables, so it reads this file on startup.
        Files.writeString(bStats.toPath(), "enabled: false\n");
        server = new Server(folder);
        world = server.getWorlds().get(0);
        // A relative path, resolved against the working directory, so the run must start in the
        // module folder where the classes are compiled.
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stop() {
        if (plugin != null && plugin.isEnabled()) {
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    Location at(double x) {
        return new Location(world, x, 64, 0);
    }

    Player player(String name, double x, int leads) {
        Player player = server.addPlayer(name, at(x));
        // A count of 0 leaves the main hand empty.
        if (leads > 0) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.LEAD, leads));
        }
        return player;
    }

    LivingEntity mob(EntityType type, double x) {
        return (LivingEntity) world.spawnEntity(at(x), type);
    }

    <E extends Event> E call(E event) {
        // Returns the same event so the caller can read isCancelled after every listener has run.
        server.getPluginManager().callEvent(event);
        return event;
    }

    PlayerInteractEntityEvent click(Player player, Entity clicked) {
        return call(new PlayerInteractEntityEvent(player, clicked, EquipmentSlot.HAND));
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    static int leads(Player player) {
        // Sums over every inventory slot, not just the hand, and skips empty slots, which can be
        // null.
        return Arrays.stream(player.getInventory().getContents())
            .filter(item -> item != null && item.getType() == Material.LEAD)
            .mapToInt(ItemStack::getAmount).sum();
    }

    long droppedLeads() {
        // Counts item entities, not stack sizes, so two leads in one dropped stack count as one.
        return world.getEntities().stream()
            .filter(entity -> entity instanceof Item && ((Item) entity).getItemStack().getType() == Material.LEAD).count();
    }

    static String last(List<String> lines) {
        // Null for an empty list, so an assertion against a missing title fails instead of
        // throwing.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }
}
