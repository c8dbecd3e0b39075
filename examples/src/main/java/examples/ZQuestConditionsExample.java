/*
 * Gives Outlaw an NPC Police record: wanted, bounty 250, last arrest 90 seconds ago and a locked
 * inventory. Outlaw is placed near a jail at 100,64,100, while Citizen's record is never set.
 * Seven conditions are built, with their fields set through edit as zQuest's editor would set
 * them. For each condition it prints the id, built string and display name, then the check result
 * for both players.
 */
package examples;

import java.nio.file.Files;
import java.util.Date;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;

import me.Zindev.zquest.objects.QuestCondition;
import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.Enumerations.CURRENT_STATUS;
import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_CurrentBounty;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_CurrentStatus;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_DistanceToJail;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_HasLockedInventory;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_PriorStatus;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_SecondsSinceLastArrest;
import net.drarilin.nuttyworks.npc_police.zquest.Condition_SecondsSinceLastEscape;

/** zQuest's part: NPC Police records for two players, each condition made as the editor would, then checked. */
public class ZQuestConditionsExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("zquest").toFile());
        server.addWorld("world");
        CraftPlayer wanted = server.addPlayer("Outlaw");
        CraftPlayer free = server.addPlayer("Citizen");
        Managers.getJails().add(server.at(100, 64, 100));
        // The offset from the jail is 4 and 3 blocks, a distance of 5, which is below the 10 given
        // to the distance condition.
        wanted.teleport(server.at(104, 64, 103));
        PlayerManager record = Managers.getPlayerManager(wanted);
        record.setCurrentStatus(CURRENT_STATUS.WANTED);
        record.setCurrentBounty(250);
        // 90000 ms is 90 seconds, well under the 3600 seconds given to the last-arrest condition.
        record.setLastArrest(new Date(System.currentTimeMillis() - 90000));
        record.setLockedInventory(true);

        QuestCondition[] conditions = {edit(new Condition_CurrentBounty(), "bounty", "100"),
                edit(new Condition_DistanceToJail(), "distance", "10", "operator", "<"),
                new Condition_HasLockedInventory(), edit(new Condition_CurrentStatus(), "status", "WANTED"),
                edit(new Condition_PriorStatus(), "status", "FREE"),
                edit(new Condition_SecondsSinceLastArrest(), "seconds", "3600", "operator", "<"),
                edit(new Condition_SecondsSinceLastEscape(), "seconds", "60")};
        for (QuestCondition condition : conditions) {
            System.out.println(condition.getID() + " " + condition.buildString() + ": " + condition.getDisplayName());
            System.out.println("  " + wanted.getName() + ": " + condition.check(wanted) + ", " + free.getName() + ": "
                    + condition.check(free));
        }
    }

    /**
     * Arguments are read in pairs, field name then value. editField finds the ChestField with that
     * name and sets the condition's field through it; it throws on an unknown name, a value
     * outside the choices or range, or a number that will not parse. An odd count of arguments
     * overruns the array on the last name.
     */
    static <T extends QuestCondition> T edit(T condition, String... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            condition.editField(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return condition;
    }
}
