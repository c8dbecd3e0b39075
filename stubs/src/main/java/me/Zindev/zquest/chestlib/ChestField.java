// Stand-in for zQuest's ChestField: one editor field of a condition (its icon, the condition field it sets,
// a number range or a list of choices); applying a value sets that field as zQuest's editor does.
package me.Zindev.zquest.chestlib;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;

public class ChestField {
    private final ItemStack icon;
    private final String fieldName;
    private final int min;
    private final int max;
    private final ArrayList<String> choices;

    public ChestField(ItemStack icon, Object requirement, Object listener, String fieldName, String title, int min,
            int max) {
        this(icon, requirement, listener, fieldName, title, min, max, null);
    }

    public ChestField(ItemStack icon, Object requirement, Object listener, String fieldName, String title, int min,
            int max, ArrayList<String> choices) {
        this.icon = icon;
        this.fieldName = fieldName;
        this.min = min;
        this.max = max;
        this.choices = choices;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    /** Sets the named field of the condition from the editor's text: one of the choices, or a number in range. */
    public void apply(Object condition, String value) {
        Object converted;
        if (choices != null) {
            if (!choices.contains(value)) {
                throw new IllegalArgumentException(value + " is not one of " + choices);
            }
            converted = value;
        } else {
            int number = Integer.parseInt(value);
            if (number < min || number > max) {
                throw new IllegalArgumentException(value + " is outside " + min + ".." + max);
            }
            converted = number;
        }
        try {
            Field field = condition.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(condition, converted);
        } catch (ReflectiveOperationException err) {
            throw new IllegalArgumentException("No field " + fieldName + " on " + condition.getClass(), err);
        }
    }
}
