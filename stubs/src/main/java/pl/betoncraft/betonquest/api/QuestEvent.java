// Stand-in for BetonQuest's QuestEvent: built from a package name and an instruction, run for a player id.
package pl.betoncraft.betonquest.api;

import pl.betoncraft.betonquest.InstructionParseException;

public abstract class QuestEvent {
    protected final String instructions;

    public QuestEvent(String packName, String instructions) throws InstructionParseException {
        this.instructions = instructions;
    }

    public abstract void run(String playerID);
}
