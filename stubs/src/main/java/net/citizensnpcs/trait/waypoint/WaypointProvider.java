// Stand-in for Citizens' WaypointProvider: what decides where an NPC walks; Citizens calls these members.
package net.citizensnpcs.trait.waypoint;

import org.bukkit.command.CommandSender;

import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.editor.Editor;

public interface WaypointProvider {
    /** The editor a player enters to change this provider's waypoints. */
    Editor createEditor(CommandSender sender, CommandContext args);

    boolean isPaused();

    void setPaused(boolean paused);

    /** Called when the NPC spawns with this provider, or when the provider is chosen for a spawned NPC. */
    void onSpawn(NPC npc);

    /** Called when another provider is chosen or the NPC's waypoints trait is removed. */
    void onRemove();
}
