/* Stand-in for Minecraft's PermissionSet, not the real game. */
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
