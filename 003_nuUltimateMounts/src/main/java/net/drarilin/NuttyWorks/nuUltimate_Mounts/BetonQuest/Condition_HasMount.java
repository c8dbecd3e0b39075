/*
 * Condition written as "numounts_hasmount <package> <mount>". The constructor checks both names
 * against the manager's configPackages, so a bad name fails when the instruction is parsed. check
 * loads the player's mounts and succeeds if any stored mount has that name.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.entity.Player;

import pl.betoncraft.betonquest.InstructionParseException;
import pl.betoncraft.betonquest.api.Condition;
import pl.betoncraft.betonquest.utils.PlayerConverter;

public class Condition_HasMount extends Condition {

    private String sPackageName;
    private String sMountName;

    public Condition_HasMount(String packName, String instructions) throws InstructionParseException {
        super(packName, instructions);

        // Word 0 is the keyword, so three words are needed. Any words after the third are ignored.
        String[] sParts = this.instructions.split(" ");
        if (sParts.length < 3) throw new InstructionParseException("Not enough arguments");

        if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(sParts[1])) {
            throw new InstructionParseException("NuUltimateMounts does not have a package named " + sParts[1]);
        }
        sPackageName = sParts[1];

        // The mount name must exist as the path MountConfigs.<name> in that package's config, for
        // example MountConfigs.Shadow.
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.get(sParts[1]).contains("MountConfigs." + sParts[2])) {
            throw new InstructionParseException("NuUltimateMounts does not have a mountconfig for " + sParts[2]);
        }
        sMountName = sParts[2];

    }

    @Override
    public boolean check(String playerID) {
        Player oPlayer = PlayerConverter.getPlayer(playerID);

        // The package is checked again at run time. If it is no longer in configPackages, the
        // condition fails.
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(sPackageName)) return false;
        if (oPlayer == null) return false;

        NuUltimateMounts.Instance.getMountManager().loadPlayerMounts(oPlayer.getUniqueId());
        if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId()) == null) return false;


        // Only the mount name is compared, not its package. A same-named mount that came from
        // another package also matches.
        for (Mount_Configuration mountConfig : NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId())) {
            // The match ignores case, so "shadow" matches a stored "Shadow".
            if (mountConfig.mountName.equalsIgnoreCase(sMountName)) {
                return true;
            }
        }

        return false;
    }
}
