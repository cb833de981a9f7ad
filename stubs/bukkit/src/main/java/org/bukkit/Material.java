/* Stand-in for Bukkit's Material, not the real API: a few blocks and items. */
package org.bukkit;

public enum Material {
    AIR(false),
    STONE(true),
    TORCH(false),
    LEAD(false),
    STICK(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
