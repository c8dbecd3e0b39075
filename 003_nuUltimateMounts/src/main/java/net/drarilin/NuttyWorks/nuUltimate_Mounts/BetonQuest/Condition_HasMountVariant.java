package net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;

import pl.betoncraft.betonquest.InstructionParseException;
import pl.betoncraft.betonquest.api.Condition;
import pl.betoncraft.betonquest.utils.PlayerConverter;

/**
 * Quest condition that matches a stored mount by entity type and, for horses, by variant, then
 * optionally by color and style.
 */
public class Condition_HasMountVariant extends Condition {

    private EntityType entityType;
    private String mountVariant;
    private String mountColor;
    private String mountStyle;

    public Condition_HasMountVariant(String packName, String instructions) throws InstructionParseException {
        super(packName, instructions);

        // Instruction words are entity type, horse variant, color and style; valueOf is
        // case-sensitive, so each must match the enum constant exactly.
        String[] sParts = this.instructions.split(" ");

        if (sParts.length < 2) throw new InstructionParseException("Not enough arguments");
        // Empty strings mark criteria that were not given, and check() uses them to choose which
        // attributes to compare.
        mountVariant = "";
        mountColor = "";
        mountStyle = "";

        // A word that names no constant is an instruction error too.
        try {
            entityType = EntityType.valueOf(sParts[1]);
            if (entityType == null) throw new InstructionParseException("Invalid EntityType");

            // Only HORSE reads extra words; for other entity types all three criteria stay empty.
            switch (entityType) {
                case HORSE:
                    if (sParts.length < 3 || Horse.Variant.valueOf(sParts[2]) == null) throw new InstructionParseException("Invalid horse variant");
                    mountVariant = sParts[2];
                    if (sParts.length > 3) {
                        if (Horse.Color.valueOf(sParts[3]) == null) throw new InstructionParseException("Invalid horse color");
                        mountColor = sParts[3];

                        if (sParts.length > 4) {
                            if (Horse.Style.valueOf(sParts[4]) == null) throw new InstructionParseException("Invalid horse color");
                            mountStyle = sParts[4];
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException err) {
            throw new InstructionParseException(err.getMessage());
        }
    }

    @Override
    public boolean check(String playerID) {
        Player oPlayer = PlayerConverter.getPlayer(playerID);
        if (oPlayer == null) return false;

        NuUltimateMounts.Instance.getMountManager().loadPlayerMounts(oPlayer.getUniqueId());
        if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId()) == null) return false;

        // Loop through each of the mounts they have owned.
        for (Mount_Configuration mountConfig : NuUltimateMounts.Instance.getMountManager().mountStorage.get(oPlayer.getUniqueId())) {

            // If this is not the correct mount type, skip.
            if (!mountConfig.mountType.equals(entityType)) continue;

            // The most specific given set of criteria decides. Style is only parsed when color is
            // given, and color only when a variant is given. A horse that doesn't match is passed
            // over, so the player's other mounts are still checked.
            switch (entityType) {
                case HORSE:
                    // Check whether this horse matches the requested look.
                    if (!mountStyle.equals("") && !mountColor.equals("") && !mountVariant.equals("")) {
                        if (Horse.Color.valueOf(mountColor) != mountConfig.horseColor || Horse.Style.valueOf(mountStyle) != mountConfig.horseStyle || Horse.Variant.valueOf(mountVariant) != mountConfig.horseVariant) {
                            continue;
                        } else {
                            return true;
                        }
                    } else if (!mountColor.equals("") && !mountVariant.equals("")) {
                        if (Horse.Color.valueOf(mountColor) != mountConfig.horseColor || Horse.Variant.valueOf(mountVariant) != mountConfig.horseVariant) {
                            continue;
                        } else {
                            return true;
                        }
                    } else if (!mountVariant.equals("")) {
                        // With only a variant given, the stored horse's color and style are
                        // ignored.
                        if (Horse.Variant.valueOf(mountVariant) == mountConfig.horseVariant) {
                            return true;
                        } else {
                            continue;
                        }
                    }
                    // Reached only when no criteria were set, so the mount is skipped rather than
                    // matched.
                    continue;
                default:
                    // Other entity types have no look to compare: a mount of that type matches.
                    return true;
            }

        }
        return false;
    }
}
