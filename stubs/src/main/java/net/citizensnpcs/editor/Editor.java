// Stand-in for Citizens' Editor: an editing mode that a player is in, at most one at a time.
package net.citizensnpcs.editor;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public abstract class Editor {
    private static final Map<Player, Editor> editing = new HashMap<>();

    public abstract void begin();

    public abstract void end();

    /** Leaves the player's editor when it has one, else enters the given one. */
    public static void enterOrLeave(Player player, Editor editor) {
        if (editing.containsKey(player)) {
            leave(player);
        } else if (editor != null) {
            editing.put(player, editor);
            editor.begin();
        }
    }

    public static boolean hasEditor(Player player) {
        return editing.containsKey(player);
    }

    public static void leave(Player player) {
        Editor editor = editing.remove(player);
        if (editor != null) {
            editor.end();
        }
    }
}
