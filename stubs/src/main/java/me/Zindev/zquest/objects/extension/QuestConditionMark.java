// Stand-in for zQuest's @QuestConditionMark: the id a condition class is registered under.
package me.Zindev.zquest.objects.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QuestConditionMark {
    String conditionID();
}
