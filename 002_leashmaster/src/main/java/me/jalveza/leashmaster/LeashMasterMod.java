/*
 * Connects the two leash managers to the server's events when the mod starts. One loaded config is
 * shared by both managers. An entity click goes to the player-leash manager first and reaches the
 * entity-leash manager only if the first declines it. Each server tick calls prepareTick on both
 * at its start and tick at its end, and disconnects, server shutdown and command registration are
 * passed to both.
 */
package me.jalveza.leashmaster;

import me.jalveza.leashmaster.command.LeashMasterCommands;
import me.jalveza.leashmaster.config.LeashMasterConfig;
import me.jalveza.leashmaster.leash.EntityLeashManager;
import me.jalveza.leashmaster.leash.PlayerLeashManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LeashMasterMod implements ModInitializer {
    public static final String MOD_ID = "leashmaster";
    public static final Logger LOGGER = LoggerFactory.getLogger("LeashMaster");

    @Override
    public void onInitialize() {
        LeashMasterConfig config = LeashMasterConfig.load();
        PlayerLeashManager playerLeashes = new PlayerLeashManager(config);
        EntityLeashManager entityLeashes = new EntityLeashManager(config);

        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Client-side calls and non-server players get PASS, so other handlers and vanilla
            // behaviour still run.
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            // The callback can fire once for each hand, so limiting it to the main hand handles a
            // click at most once.
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }

            // The || short-circuits, so the entity manager is asked only if the player manager did
            // not consume the click. SUCCESS_SERVER stops further handling of the click, such as a
            // vanilla lead attaching.
            boolean handled = playerLeashes.handleInteraction(serverPlayer, entity, hand)
                || entityLeashes.handleInteraction(serverPlayer, entity, hand);
            return handled ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
        });

        // Returning false from ALLOW_DAMAGE cancels the damage, so the entity manager alone
        // decides protection here.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> entityLeashes.allowDamage(entity));
        // Preparation runs before the world updates in a tick, and the end-of-tick pass runs after
        // it has updated.
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            playerLeashes.prepareTick(server);
            entityLeashes.prepareTick(server);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            playerLeashes.tick(server);
            entityLeashes.tick(server);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            playerLeashes.handleDisconnect(handler.getPlayer());
            entityLeashes.handleDisconnect(handler.getPlayer());
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            playerLeashes.close();
            entityLeashes.close();
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            LeashMasterCommands.register(dispatcher, playerLeashes, entityLeashes));

        // orElseThrow makes startup fail if no mod container is registered under MOD_ID.
        String version = FabricLoader.getInstance()
            .getModContainer(MOD_ID)
            .orElseThrow()
            .getMetadata()
            .getVersion()
            .getFriendlyString();
        LOGGER.info("LeashMaster {} initialized", version);
    }
}
