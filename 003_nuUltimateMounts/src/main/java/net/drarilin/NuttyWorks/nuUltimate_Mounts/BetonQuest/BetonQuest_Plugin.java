/*
 * Hooks the mount plugin into BetonQuest by registering four condition keywords and one event
 * keyword. Constructing the object only schedules the work. Registration happens later, when the
 * scheduled task calls onStart.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

import pl.betoncraft.betonquest.BetonQuest;

public class BetonQuest_Plugin {
    public BetonQuest_Plugin() {
        // The task is synchronous and has no delay, so onStart runs on the main server thread on a
        // later tick, after this constructor has returned.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new BukkitRunnable() {
            @Override
            public void run() {
                onStart();
            }
        });

    }

    /**
     * Maps each instruction keyword to a condition or event class that BetonQuest builds from the
     * package name and instruction string.
     */
    private void onStart() {
        // Each keyword is the first word of a BetonQuest instruction. The remaining words are
        // parsed by the constructor of the registered class.
        BetonQuest.getInstance().registerConditions("numounts_atmountlimit", Condition_AtMountLimit.class);
        BetonQuest.getInstance().registerConditions("numounts_morethan", Condition_MoreThan.class);
        BetonQuest.getInstance().registerConditions("numounts_hasmount", Condition_HasMount.class);
        BetonQuest.getInstance().registerConditions("numounts_hasmountvariant", Condition_HasMountVariant.class);
        BetonQuest.getInstance().registerEvents("numounts_addmount", Event_AddMount.class);

    }
}
