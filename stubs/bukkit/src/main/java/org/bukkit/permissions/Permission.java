/* Stand-in for Bukkit's Permission, not the real API. */
package org.bukkit.permissions;

public class Permission {
    private final String name;
    private final String description;
    private final PermissionDefault defaultValue;

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
