/*
 * BetonQuest condition with no arguments. It is true when the mount manager reports that the
 * player is at the mount limit. An offline player, or a player with no entry in mountStorage,
 * fails the condition.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.entity.Player;

import pl.betoncraft.betonquest.InstructionParseException;
import pl.betoncraft.betonquest.api.Condition;
import pl.betoncraft.betonquest.utils.PlayerConverter;

public class Condition_AtMountLimit extends Condition {
    public Condition_AtMountLimit(String packName, String instructions) throws InstructionParseException {
        super(packName, instructions);
    }

    @Override
    public boolean check(String playerID) {
        Player oPlayer = PlayerConverter.getPlayer(playerID);
        if (oPlayer == null) return false;
        // The player's mounts are loaded before the storage lookup. A player who still has no
        // entry afterwards counts as not at the limit.
        NuUltimateMounts.Instance.getMountManager().loadPlayerMounts(oPlayer.getUniqueId());
        if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId()) == null) return false;

        if (NuUltimateMounts.Instance.getMountManager().playerAtMountLimit(oPlayer.getUniqueId())) {
            return true;
        } else {
            return false;
        }
    }
}
