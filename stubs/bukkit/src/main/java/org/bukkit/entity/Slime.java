/* Stand-in for a Bukkit slime, not the real API. */
package org.bukkit.entity;

public class Slime extends LivingEntity {
    private int size = 1;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
