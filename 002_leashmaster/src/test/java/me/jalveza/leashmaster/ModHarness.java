/*
 * Base class for the mod's tests. start replaces the config file, resets events, runs every "main"
 * entrypoint and creates a new server, and start must run before any other helper because they all
 * use that server. The helpers place players and mobs along the x axis at y 0, click with the main
 * hand, run commands as a player, lay blocks for the teleport cases and read back leads, proxies
 * and messages.
 */
package me.jalveza.leashmaster;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Starts the mod through its fabric.mod.json main entrypoint, then a server. */
abstract class ModHarness {
    /**
     * The config path the mod reads; StartTest parses it after start to see what the mod wrote
     * back.
     */
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("leashmaster.json");

    MinecraftServer server;

    void start(String configJson) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Deleting first means a null config leaves no file at all, so the defaults apply and
        // nothing from an earlier start carries over.
        Files.deleteIfExists(CONFIG);
        if (configJson != null) {
            Files.writeString(CONFIG, configJson);
        }
        // Runs before the entrypoints so that every start, even a second one within a single case,
        // begins from reset events.
        Event.resetAll();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        // The server is created after the entrypoints have run, so the mod's handlers are in place
        // before anyone joins.
        server = new MinecraftServer();
    }

    ServerPlayer player(String name, double x, int leads) {
        ServerPlayer player = server.join(name);
        player.snapTo(x, 0, 0);
        // A count of 0 leaves the hand empty, which the no-lead cases rely on.
        if (leads > 0) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD, leads));
        }
        return player;
    }

    ServerPlayer gameMaster(String name, double x, int leads) {
        ServerPlayer player = player(name, x, leads);
        // Game-master level is what lets the tests' main players leash any mob and any player.
        player.setPermissionLevel(PermissionLevel.GAMEMASTERS);
        return player;
    }

    <T extends Mob> T mob(EntityType<T> type, double x) {
        T mob = type.create(server.overworld());
        mob.snapTo(x, 0, 0);
        // The mob is positioned before it is added, so it enters the overworld at its given x.
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    InteractionResult click(ServerPlayer player, Entity clicked) {
        // All clicks use the main hand; the off-hand case calls interactOn directly.
        return player.interactOn(clicked, InteractionHand.MAIN_HAND);
    }

    int run(ServerPlayer player, String command) {
        // The int result serves as the number of leashes released, and as 0 when a command is
        // refused.
        return server.runCommand(player.createCommandSourceStack(), command);
    }

    /** Solid ground three blocks deep under the spot and a ceiling right above it, 7 blocks across. */
    void crawlSpace(BlockPos spot) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // The layer at y 0 stays empty, but its block above is solid, so standsFree fails
                // anywhere in the gap; the roof at y 2, with two empty blocks over a solid one, is
                // the nearest free spot.
                for (int y : new int[] {-3, -2, -1, 1}) {
                    server.overworld().setSolid(spot.offset(x, y, z));
                }
            }
        }
    }

    /** A ledge under the spot and a cave floor three blocks below it, open on the spot's west. */
    void ledgeOverCave(BlockPos spot) {
        // Both the ledge top at y 0 and the cave floor at y -3 stand free, with two empty blocks
        // over a solid one.
        for (int x = -2; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                server.overworld().setSolid(spot.offset(x, -1, z));
                server.overworld().setSolid(spot.offset(x, -4, z));
            }
        }
    }

    boolean standsFree(Entity entity) {
        // Free means the feet and head blocks are empty and the block underneath is not.
        return server.overworld().isEmptyBlock(entity.blockPosition())
            && server.overworld().isEmptyBlock(entity.blockPosition().above())
            && !server.overworld().isEmptyBlock(entity.blockPosition().below());
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
        }
    }

    Slime proxy() {
        // Player-leash proxies are slimes, so this gives the first one or null when there is none;
        // cases with one proxy at most rely on it.
        return (Slime) server.overworld().getAllEntities().stream()
            .filter(Slime.class::isInstance).findFirst().orElse(null);
    }

    static int leads(ServerPlayer player) {
        int count = 0;
        // Adds up lead stacks in every slot, so leads returned to a different slot still count.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            count += stack.is(Items.LEAD) ? stack.getCount() : 0;
        }
        return count;
    }

    static String lastMessage(ServerPlayer player) {
        // Null when the player has received no message at all.
        return player.getMessages().isEmpty() ? null : player.getMessages().get(player.getMessages().size() - 1);
    }
}
