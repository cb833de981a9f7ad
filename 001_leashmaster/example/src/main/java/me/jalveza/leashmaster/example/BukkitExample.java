/*
 * Loads the plugin jar named by the first argument into a Server rooted at the folder named by the
 * second. It then has a player right-click a villager while holding leads, and runs one debug
 * command from the console. It prints the leash state, the titles and lead count the player ended
 * up with, and the console replies. The interaction event is fired by hand, and the server is
 * ticked once after it, because the plugin only attaches the leash on the next tick.
 */
package me.jalveza.leashmaster.example;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Does the host's part for the built plugin jar: a player holding leads right-clicks a villager,
 * then the console runs /lmdebug permissions.
 */
public final class BukkitExample {
    public static void main(String[] args) throws Exception {
        File folder = new File(args[1]);
        File bStats = new File(folder, "plugins/bStats/config.yml");
        bStats.getParentFile().mkdirs();
        // Written before the Server is built, so the setting is already on disk when the plugin
        // enables.
        Files.writeString(bStats.toPath(), "enabled: false\n");

        Server server = new Server(folder);
        Plugin plugin = server.getPluginManager().loadPlugin(new File(args[0]));
        server.getPluginManager().enablePlugin(plugin);

        World world = server.getWorlds().get(0);
        Player player = server.addPlayer("Steve", new Location(world, 0, 64, 0));
        player.getInventory().setItemInMainHand(new ItemStack(Material.LEAD, 3));
        LivingEntity villager = (LivingEntity) world.spawnEntity(new Location(world, 2, 64, 0), EntityType.VILLAGER);

        server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, villager, EquipmentSlot.HAND));
        // Without this tick the villager would still be unleashed: the click only cancels the
        // event, and the leash is attached on the following tick.
        server.tick();

        System.out.println("Villager leashed: " + villager.isLeashed()
            + (villager.isLeashed() ? " (to " + villager.getLeashHolder().getName() + ")" : ""));
        System.out.println("Steve was shown: " + player.getTitles());
        System.out.println("Leads left in hand: " + player.getInventory().getItemInMainHand().getAmount());

        server.dispatchCommand(server.getConsoleSender(), "lmdebug permissions");
        System.out.println("/lmdebug permissions:");
        // Prints every line the console sender has collected, which at this point holds only the
        // replies to the command above.
        server.getConsoleSender().getMessages().forEach(line -> System.out.println("  " + line));

        // Disabling runs the plugin's shutdown, which among other things ends player leashes and
        // returns their leads.
        server.getPluginManager().disablePlugin(plugin);
    }
}
