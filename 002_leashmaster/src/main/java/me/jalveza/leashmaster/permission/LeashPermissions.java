/*
 * Decides whether a server player may do something: every check first grants access to the owner
 * of a singleplayer world, and otherwise falls through to a permission lookup.
 */
package me.jalveza.leashmaster.permission;

import net.fabricmc.fabric.api.permission.v1.PermissionContextOwner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;

public final class LeashPermissions {

    private LeashPermissions() {}

    public static boolean check(ServerPlayer player, Identifier permission, PermissionLevel fallbackLevel) {
        // The cast to PermissionContextOwner assumes the player object implements it at runtime,
        // otherwise this throws ClassCastException.
        return isSingleplayerOwner(player) || ((PermissionContextOwner) player).checkPermission(permission, fallbackLevel);
    }

    public static boolean check(ServerPlayer player, Identifier permission, boolean fallback) {
        return isSingleplayerOwner(player) || ((PermissionContextOwner) player).checkPermission(permission, fallback);
    }

    public static boolean hasGameMasterAccess(ServerPlayer player) {
        // Uses vanilla gamemaster permission rather than a named permission node.
        return isSingleplayerOwner(player) || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public static boolean isSingleplayerOwner(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();

        // A null server or a dedicated server yields false, leaving only the permission lookup.
        if (server != null && server.isSingleplayer()) {
            return server.isSingleplayerOwner(new NameAndId(player.getGameProfile()));
        }

        return false;
    }
}
