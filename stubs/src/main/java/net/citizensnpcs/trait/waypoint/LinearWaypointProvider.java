// Stand-in for Citizens' default "linear" waypoint provider: an editor that tells when it is entered and left;
// it walks nowhere on its own.
package net.citizensnpcs.trait.waypoint;

import org.bukkit.command.CommandSender;

import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.editor.Editor;

public class LinearWaypointProvider implements WaypointProvider {
    private boolean paused;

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
