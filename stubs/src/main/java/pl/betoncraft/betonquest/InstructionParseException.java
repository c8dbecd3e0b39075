// Stand-in for BetonQuest's InstructionParseException: an instruction that can't be parsed.
package pl.betoncraft.betonquest;

public class InstructionParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public InstructionParseException(String message) {
        super(message);
    }
}
