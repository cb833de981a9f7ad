/* Stand-in for the Bukkit type Animals, not the real API: a mob that vanilla can leash. */
package org.bukkit.entity;

public class Animals extends LivingEntity {
}
