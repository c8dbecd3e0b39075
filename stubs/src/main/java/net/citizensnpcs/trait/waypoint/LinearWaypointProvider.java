// Stand-in for Citizens' default "linear" waypoint provider: a list of points that its editor tells about;
// it walks nowhere on its own.
package net.citizensnpcs.trait.waypoint;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.editor.Editor;

public class LinearWaypointProvider implements WaypointProvider {
    private final List<Location> waypoints = new ArrayList<>();
    private boolean paused;

    public List<Location> getWaypoints() {
        return waypoints;
    }

    public Editor createEditor(final CommandSender sender, CommandContext args) {
        return new Editor() {
            @Override
            public void begin() {
                sender.sendMessage("Entered the linear waypoint editor.");
            }

            @Override
            public void end() {
                sender.sendMessage("Exited the linear waypoint editor.");
            }
        };
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void onSpawn(NPC npc) {
    }

    public void onRemove() {
    }
}
