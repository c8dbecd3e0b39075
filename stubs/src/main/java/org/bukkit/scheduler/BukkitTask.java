// Stand-in for Bukkit's BukkitTask: a scheduled task's id, and a way to cancel it.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
