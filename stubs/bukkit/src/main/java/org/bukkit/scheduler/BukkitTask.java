/* Stand-in for Bukkit's BukkitTask, not the real API. */
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
