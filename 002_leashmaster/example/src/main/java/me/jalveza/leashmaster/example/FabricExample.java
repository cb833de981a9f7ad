/*
 * Runs each main entrypoint registered with Fabric's loader, then joins two players on a
 * MinecraftServer. Alex, given game-master level and 3 leads, right-clicks Sam and later ends the
 * leash by command. Sam stands 2 blocks away for the click and is moved to 8 before one server
 * tick, so the printed velocity shows the pull the mod applies. The last prints show the command's
 * replies and the lead count after the lead is returned.
 */
package me.jalveza.leashmaster.example;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Does the host's part for the mod: its main entrypoint runs, a game master holding leads
 * right-clicks another player, the target moves away, and the leasher runs /lm unleash all.
 */
public final class FabricExample {
    public static void main(String[] args) {
        // Entrypoints run before the server exists, so whatever they register is in place when
        // players join.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);

        MinecraftServer server = new MinecraftServer();
        ServerPlayer leasher = server.join("Alex");
        leasher.setPermissionLevel(PermissionLevel.GAMEMASTERS);
        leasher.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD, 3));
        ServerPlayer target = server.join("Sam");
        target.snapTo(2, 0, 0);

        System.out.println("Right-click on Sam: " + leasher.interactOn(target, InteractionHand.MAIN_HAND));
        System.out.println("Leads after leashing: " + leasher.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        target.snapTo(8, 0, 0);
        // One tick is enough for the mod to see the distance and set Sam's velocity.
        server.tickServer();
        System.out.println("Sam's velocity 8 blocks away: " + target.getDeltaMovement());

        server.runCommand(leasher.createCommandSourceStack(), "lm unleash all");
        System.out.println("/lm unleash all: " + leasher.getMessages());
        System.out.println("Leads after unleashing: " + leasher.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        server.stopServer();
    }
}
