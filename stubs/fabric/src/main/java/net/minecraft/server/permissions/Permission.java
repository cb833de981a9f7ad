/* Stand-in for Minecraft's Permission, not the real game: a permission held from a level up. */
package net.minecraft.server.permissions;

public record Permission(PermissionLevel level) {
}
