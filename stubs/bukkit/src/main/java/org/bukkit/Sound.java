/* Stand-in for Bukkit's Sound, not the real API. */
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_YES, ENTITY_VILLAGER_NO
}
