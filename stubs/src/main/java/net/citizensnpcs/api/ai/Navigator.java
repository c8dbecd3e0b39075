// Stand-in for Citizens' Navigator: walks a spawned NPC toward its target, a step each server tick.
package net.citizensnpcs.api.ai;

import org.bukkit.Location;

import net.citizensnpcs.api.npc.NPC;
import net.minecraft.server.v1_9_R2.NavigationAbstract;

public class Navigator {
    /** Blocks walked per tick. */
    public static final double SPEED = 0.25;
    private final NPC npc;
    private Location target;

    public Navigator(NPC npc) {
        this.npc = npc;
    }

    public void setTarget(Location target) {
        this.target = target == null ? null : target.clone();
    }

    public boolean isNavigating() {
        return target != null;
    }

    public void cancelNavigation() {
        target = null;
    }

    /** Citizens' part, each tick: one step toward the target; the target is reached when the step gets there. */
    public void tick() {
        if (target != null && npc.isSpawned() && NavigationAbstract.step(npc.getEntity(), target, SPEED)) {
            target = null;
        }
    }
}
