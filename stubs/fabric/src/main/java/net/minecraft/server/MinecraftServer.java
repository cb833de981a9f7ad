/*
 * Stand-in for Minecraft's server, not the real game: an overworld and a nether, the players
 * online, the commands, and ticks that fire Fabric's tick events around the vanilla leash check.
 */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.Mob;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final ServerLevel nether = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private GameProfile singleplayerProfile;
    private boolean peaceful;

    /** Commands are registered as the server starts. */
    public MinecraftServer() {
        // Registers with a null build context and always as DEDICATED, even if the server is made
        // integrated later, unlike Minecraft, which passes a real context and its own environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel nether() {
        return nether;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Makes this an integrated server whose owner is the given player. */
    public void setSingleplayerProfile(GameProfile profile) {
        singleplayerProfile = profile;
    }

    public boolean isSingleplayer() {
        return singleplayerProfile != null;
    }

    public boolean isSingleplayerOwner(NameAndId player) {
        return singleplayerProfile != null && singleplayerProfile.name().equals(player.name());
    }

    public void setPeaceful(boolean peaceful) {
        this.peaceful = peaceful;
    }

    public boolean isPeaceful() {
        return peaceful;
    }

    /** A player joins at the overworld's origin. */
    public ServerPlayer join(String name) {
        // No ServerPlayConnectionEvents.JOIN fires here, unlike Fabric on a real server.
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(UUID.randomUUID(), name));
        overworld.addFreshEntity(player);
        playerList.placeNewPlayer(player);
        return player;
    }

    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), this);
        playerList.remove(player);
        player.discard();
    }

    /** One tick: START_SERVER_TICK, vanilla despawning and breaking leashes stretched too far, END_SERVER_TICK. */
    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : List.of(overworld, nether)) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Mob mob) {
                    mob.checkDespawn();
                }
                if (entity instanceof Leashable leashable && leashable.getLeashHolder() != null) {
                    Entity holder = leashable.getLeashHolder();
                    if (holder.isRemoved() || holder.level() != level) {
                        leashable.removeLeash();
                    } else if (entity.distanceToSqr(holder) > leashable.leashSnapDistance() * leashable.leashSnapDistance()) {
                        leashable.leashTooFarBehaviour();
                    }
                }
            }
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stopServer() {
        // Only SERVER_STOPPING fires: players are not disconnected and SERVER_STOPPED never fires,
        // unlike Minecraft with Fabric, which does both.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    /** Runs a command line; a syntax error goes back to the source as a failure. */
    public int runCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }
}
