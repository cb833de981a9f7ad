/* Stand-in for Bukkit's PermissionDefault, not the real API. */
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || (this == OP && op) || (this == NOT_OP && !op);
    }

    /** Reads a plugin.yml value such as "op", "true", "false" or "not op"; null when unknown. */
    public static PermissionDefault getByName(String name) {
        String key = name.toUpperCase().replace(' ', '_').replace("NOTOP", "NOT_OP");
        for (PermissionDefault value : values()) {
            if (value.name().equals(key)) {
                return value;
            }
        }
        return null;
    }
}
