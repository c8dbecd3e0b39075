// Stand-in for zQuest's QuestCondition: a quest condition's texts, its placeholder slots and its id.
package me.Zindev.zquest.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.bukkit.entity.Player;

import me.Zindev.zquest.chestlib.ChestField;
import me.Zindev.zquest.objects.extension.QuestConditionMark;

public abstract class QuestCondition implements Serializable {
    private static final long serialVersionUID = 1L;
    private String displayName = "";
    private String errMessage = "";
    private String[] variables = new String[0];

    public abstract boolean check(Player player);

    public abstract String buildString();

    public abstract String getWikiName();

    public abstract ArrayList<Object> getFields();

    /** The editor fields of a condition: the given fields, in order. */
    public static ArrayList<Object> getFields(ArrayList<ChestField> fields) {
        return new ArrayList<Object>(fields);
    }

    /** zQuest's editor: sets the condition field that one of getFields() names, from the typed value. */
    public void editField(String fieldName, String value) {
        for (Object field : getFields()) {
            if (((ChestField) field).getFieldName().equals(fieldName)) {
                ((ChestField) field).apply(this, value);
                return;
            }
        }
        throw new IllegalArgumentException("No editor field " + fieldName);
    }

    public void setVariables(String[] variables) {
        this.variables = variables;
    }

    public void setVariable(String placeholder, String description, int index) {
        variables[index] = placeholder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public String getID() {
        QuestConditionMark mark = getClass().getAnnotation(QuestConditionMark.class);
        return mark == null ? null : mark.conditionID();
    }
}
