/*
 * Quest event written as "numounts_addmount <package> <mount>". It gives the player a new mount
 * built from that package's config. The constructor rejects unknown packages or mount names. run
 * skips players who are offline, packages that have since vanished, and players at the mount
 * limit. It then builds a Mount_Configuration, stamps it for this player and hands it to the
 * manager's addPlayerMount.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.entity.Player;

import pl.betoncraft.betonquest.InstructionParseException;
import pl.betoncraft.betonquest.api.QuestEvent;
import pl.betoncraft.betonquest.utils.PlayerConverter;

public class Event_AddMount extends QuestEvent {
    private String packageName;
    private String mountName;

    public Event_AddMount(String packName, String instructions) throws InstructionParseException {
        super(packName, instructions);

        String[] sParts = instructions.split(" ");
        // Word 0 is the keyword, followed by the package and mount names. Extra words are ignored.
        if (sParts.length < 3) throw new InstructionParseException("Not enough arguments");

        // Verify the package name is valid
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(sParts[1])) {
            throw new InstructionParseException("NuUltimateMounts does not have a package named " + sParts[1]);
        }
        packageName = sParts[1];

        // Verify the mount config name is valid
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.get(sParts[1]).contains("MountConfigs." + sParts[2])) {
            throw new InstructionParseException("NuUltimateMounts does not have a mountconfig for " + sParts[2]);
        }
        mountName = sParts[2];
    }

    @Override
    public void run(String playerID) {
        Player oPlayer = PlayerConverter.getPlayer(playerID);

        // If the package is no longer present, or the player is offline, the event does nothing.
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(packageName)) return;
        if (oPlayer == null) return;


        // Make sure the player is allowed to create a mount
        if (NuUltimateMounts.Instance.getMountManager().playerAtMountLimit(oPlayer.getUniqueId()))
            return;

        // Load the mount configuration from the package
        Mount_Configuration mountConfig = new Mount_Configuration();
        // The mount's settings are read from the package config at MountConfigs.<mountName>. The
        // same path was validated when the instruction was parsed.
        mountConfig.loadConfig(NuUltimateMounts.Instance.getMountManager().configPackages.get(packageName), "MountConfigs." + mountName);

        // Set owner, name and package, and clear the purchase and sale amounts
        mountConfig.setOwnerUUID(oPlayer.getUniqueId());
        // Owner, name and package are set after loadConfig, so these values overwrite anything the
        // load assigned.
        mountConfig.mountName = mountName;
        mountConfig.mountPackage = packageName;
        // The purchase and sale amounts are zeroed, so a mount granted by a quest carries no
        // purchase or sale value.
        mountConfig.mountPurchasedAmount = 0d;
        mountConfig.mountSaleAmount = 0d;

        NuUltimateMounts.Instance.getMountManager().addPlayerMount(mountConfig, oPlayer);
    }
}
