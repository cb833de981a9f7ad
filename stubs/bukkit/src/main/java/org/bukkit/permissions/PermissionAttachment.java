/* Stand-in for Bukkit's PermissionAttachment, not the real API: values set here win on the player. */
package org.bukkit.permissions;

import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Map<String, Boolean> permissions;

    public PermissionAttachment(Plugin plugin, Map<String, Boolean> permissions) {
        this.permissions = permissions;
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }
}
