/* Stand-in for Fabric API's PermissionContextOwner, not the real API. */
package net.fabricmc.fabric.api.permission.v1;

import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionLevel;

public interface PermissionContextOwner {
    boolean checkPermission(Identifier permission, PermissionLevel fallbackLevel);

    boolean checkPermission(Identifier permission, boolean fallback);
}
