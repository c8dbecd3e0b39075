/*
 * Defers offline-manager handling of a joining player by 100 ticks, which is about five seconds at
 * the normal 20 ticks per second, through the Bukkit scheduler. The quit handler has an empty
 * body.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Listeners;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerJoinLeave_Listener implements Listener {
    /**
     * Set by the constructor and used inside the delayed task, while the scheduling call itself
     * passes the static Instance.
     */
    NuUltimateMounts plugin;

    // Our Player Join/Leave listener.
    public PlayerJoinLeave_Listener(NuUltimateMounts plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event){
        final Player joiningPlayer = event.getPlayer();
        // The joining player is captured as a final local so the delayed runnable can use it after
        // the event has returned.
        Bukkit.getServer().getScheduler().runTaskLater(NuUltimateMounts.Instance, new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getOfflineManager().playerJoined(joiningPlayer);
            }
        }, 100L);
    }

    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent event) throws Exception {
    }
}
