// Stand-in for Bukkit's BukkitRunnable: a Runnable that plug-ins hand to the scheduler.
package org.bukkit.scheduler;

public abstract class BukkitRunnable implements Runnable {
}
