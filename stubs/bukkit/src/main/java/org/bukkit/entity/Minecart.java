/* Stand-in for the Bukkit type Minecart, not the real API. */
package org.bukkit.entity;

public interface Minecart {
}
