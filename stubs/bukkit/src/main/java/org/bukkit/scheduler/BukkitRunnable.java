/* Stand-in for Bukkit's BukkitRunnable, not the real API. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTask(Plugin plugin) {
        return task = Bukkit.getScheduler().runTask(plugin, this);
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public void cancel() {
        // Before the runnable is scheduled, this throws NullPointerException, where Bukkit throws
        // IllegalStateException.
        task.cancel();
    }
}
