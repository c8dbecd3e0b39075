// Stand-in for the BetonQuest plug-in: condition and event types registered by name, built from an
// instruction whose first word names the type, as BetonQuest builds them from its quest packages.
package pl.betoncraft.betonquest;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

import pl.betoncraft.betonquest.api.Condition;
import pl.betoncraft.betonquest.api.QuestEvent;

public class BetonQuest extends JavaPlugin {
    private static BetonQuest instance;
    private final Map<String, Class<? extends Condition>> conditionTypes = new HashMap<>();
    private final Map<String, Class<? extends QuestEvent>> eventTypes = new HashMap<>();

    public static BetonQuest getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Here onEnable only stores the instance that getInstance returns, which stays null until
        // then; the real BetonQuest's onEnable also loads its configuration, database and quest
        // packages.
        instance = this;
    }

    public void registerConditions(String name, Class<? extends Condition> conditionClass) {
        conditionTypes.put(name, conditionClass);
    }

    public void registerEvents(String name, Class<? extends QuestEvent> eventClass) {
        eventTypes.put(name, eventClass);
    }

    public Condition condition(String packName, String instruction) throws InstructionParseException {
        return build(conditionTypes, packName, instruction);
    }

    public QuestEvent event(String packName, String instruction) throws InstructionParseException {
        return build(eventTypes, packName, instruction);
    }

    private static <T> T build(Map<String, Class<? extends T>> types, String packName, String instruction)
            throws InstructionParseException {
        Class<? extends T> type = types.get(instruction.split(" ")[0]);
        if (type == null) {
            throw new InstructionParseException("Unknown type: " + instruction.split(" ")[0]);
        }
        try {
            return type.getConstructor(String.class, String.class).newInstance(packName, instruction);
        } catch (InvocationTargetException err) {
            if (err.getCause() instanceof InstructionParseException) {
                throw (InstructionParseException) err.getCause();
            }
            throw new InstructionParseException("Error in instruction: " + err.getCause());
        } catch (ReflectiveOperationException err) {
            throw new IllegalStateException(err);
        }
    }
}
