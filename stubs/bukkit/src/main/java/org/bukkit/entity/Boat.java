/* Stand-in for the Bukkit type Boat, not the real API. */
package org.bukkit.entity;

public interface Boat {
}
