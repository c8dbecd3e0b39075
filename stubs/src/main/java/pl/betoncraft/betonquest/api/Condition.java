// Stand-in for BetonQuest's Condition: built from a package name and an instruction, checked for a player id.
package pl.betoncraft.betonquest.api;

import pl.betoncraft.betonquest.InstructionParseException;

public abstract class Condition {
    protected final String instructions;

    public Condition(String packName, String instructions) throws InstructionParseException {
        this.instructions = instructions;
    }

    public abstract boolean check(String playerID);
}
