/*
 * Condition written as "numounts_morethan <n>". After loading the player's mounts, it is true when
 * the number of stored mounts is at least n.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.entity.Player;

import pl.betoncraft.betonquest.InstructionParseException;
import pl.betoncraft.betonquest.api.Condition;
import pl.betoncraft.betonquest.utils.PlayerConverter;

public class Condition_MoreThan extends Condition {

    /**
     * This value is a lower bound that is reached inclusively. With 3 stored mounts, an argument
     * of 3 passes and 4 fails. An argument of 0 or below passes for any player with a stored list.
     */
    private int maxMounts;

    public Condition_MoreThan(String packName, String instructions) throws InstructionParseException {
        super(packName, instructions);

        String[] sParts = this.instructions.split(" ");
        if (sParts.length < 2) throw new InstructionParseException("Not enough arguments");

        try {
            // Any parse failure, such as "two" or a missing number, becomes an instruction error.
            // Words after the number are ignored.
            maxMounts = Integer.parseInt(sParts[1]);
        } catch (Exception err) {
            throw new InstructionParseException("issue parsing amount");
        }
    }

    @Override
    public boolean check(String playerID) {
        Player oPlayer = PlayerConverter.getPlayer(playerID);
        if (oPlayer == null) return false;
        NuUltimateMounts.Instance.getMountManager().loadPlayerMounts(oPlayer.getUniqueId());
        if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId()) == null) return false;

        // ">=" makes the threshold inclusive, even though the keyword reads "morethan".
        if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId()).size() >= maxMounts) {
            return true;
        } else {
            return false;
        }
    }

}
