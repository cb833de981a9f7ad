/* Stand-in for the Bukkit type IronGolem, not the real API: a mob that vanilla can leash. */
package org.bukkit.entity;

public class IronGolem extends LivingEntity {
}
