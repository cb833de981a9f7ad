/* Stand-in for the Bukkit type Hanging, not the real API. */
package org.bukkit.entity;

public interface Hanging {
}
