/* Stand-in for Bukkit's SoundCategory, not the real API. */
package org.bukkit;

public enum SoundCategory {
    MASTER, PLAYERS
}
