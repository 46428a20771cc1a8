// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

    /** Runs the task on the server's thread after delay ticks (a tick is 50 ms). */
    void runTaskLater(JavaPlugin plugin, Runnable task, long delay);

    void runTaskAsynchronously(JavaPlugin plugin, Runnable task);
}
