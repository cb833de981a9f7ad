/* Stand-in for a Bukkit slime, not the real API. */
package org.bukkit.entity;

public class Slime extends LivingEntity {
    public void setSize(int size) {
    }
}
