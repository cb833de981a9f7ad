/* Stand-in for the Bukkit type Shulker, not the real API: a mob that vanilla can leash. */
package org.bukkit.entity;

public class Shulker extends LivingEntity {
}
