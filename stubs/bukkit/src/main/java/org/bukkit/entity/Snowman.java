/* Stand-in for the Bukkit type Snowman, not the real API: a mob that vanilla can leash. */
package org.bukkit.entity;

public class Snowman extends LivingEntity {
}
