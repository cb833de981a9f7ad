/*
 * Stand-in for Minecraft's ServerPlayer, not the real game. It records the messages it receives.
 * A permission granted to the player wins; otherwise the fallback decides, a level fallback
 * against the player's permission level.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.permission.v1.PermissionContextOwner;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements PermissionContextOwner {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final Map<Identifier, Boolean> granted = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private PermissionLevel permissionLevel = PermissionLevel.ALL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(EntityTypes.PLAYER, level);
        this.server = server;
        this.profile = profile;
        setUUID(profile.id());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean hasInfiniteMaterials() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void setPermissionLevel(PermissionLevel permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public PermissionSet permissions() {
        return permission -> permissionLevel.isEqualOrHigherThan(permission.level());
    }

    /** What a permission provider would answer for this player. */
    public void setPermission(Identifier permission, boolean value) {
        granted.put(permission, value);
    }

    @Override
    public boolean checkPermission(Identifier permission, PermissionLevel fallbackLevel) {
        return granted.getOrDefault(permission, permissionLevel.isEqualOrHigherThan(fallbackLevel));
    }

    @Override
    public boolean checkPermission(Identifier permission, boolean fallback) {
        return granted.getOrDefault(permission, fallback);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public List<String> getMessages() {
        return messages;
    }

    /** The stack goes into an item entity at the player. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // throwRandomly is ignored and the item gets no motion, unlike Minecraft, which throws it
        // from just below the player's eyes.
        ItemEntity item = new ItemEntity(level(), new ItemStack(stack.getItem(), stack.getCount()));
        stack.setCount(0);
        item.snapTo(getX(), getY(), getZ());
        level().addFreshEntity(item);
        return item;
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean setCamera) {
        // relatives, rotations and setCamera are ignored, so the coordinates are always absolute
        // and the result is always true, unlike Minecraft.
        if (level != level()) {
            changeLevel(level);
        }
        snapTo(x, y, z);
        return true;
    }

    /** A right-click on an entity as the server receives it: Fabric's UseEntityCallback decides first. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // The callback's result is returned even on PASS, and the entity's own interaction never
        // runs, unlike Minecraft.
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, null);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }
}
