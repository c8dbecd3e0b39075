/*
 * Checks quest conditions against two players whose records are set before each test: one is
 * wanted and the other keeps default values. Each test builds conditions, sets their editor fields
 * through edit with name/value pairs, and asserts what check returns for each player, mostly at
 * the exact boundary of a comparison. The last test pins the texts and editor fields that each
 * condition shows.
 */
package net.drarilin.nuttyworks.npc_police.zquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.Zindev.zquest.chestlib.ChestField;
import me.Zindev.zquest.objects.QuestCondition;
import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.Enumerations.CURRENT_STATUS;
import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;

class ConditionsTest {
    @TempDir
    File folder;
    CraftServer server;
    CraftPlayer wanted;
    CraftPlayer free;

    @BeforeEach
    void start() {
        server = new CraftServer(folder);
        server.addWorld("world");
        wanted = server.addPlayer("Wanted");
        free = server.addPlayer("Free");
        // The jail is at (100, 64, 100) and the wanted player stands 3 and 4 blocks off on x and
        // z. The distance is therefore exactly 5 (squared 25), which the distance test uses as its
        // boundary.
        Managers.getJails().add(server.at(100, 64, 100));
        wanted.teleport(server.at(103, 64, 104));
        PlayerManager record = Managers.getPlayerManager(wanted);
        record.setCurrentStatus(CURRENT_STATUS.WANTED);
        record.setCurrentBounty(100);
        // Two minutes ago, so the arrest checks compare 120 seconds against 60 and 200.
        record.setLastArrest(new Date(System.currentTimeMillis() - 120000));
        record.setLockedInventory(true);
    }

    /**
     * Applies fields in name, value pairs and returns the same instance, so edits pile up and a
     * later call keeps an operator set earlier. An odd count of strings makes the last name read
     * past the array end, which throws ArrayIndexOutOfBoundsException.
     */
    static <T extends QuestCondition> T edit(T condition, String... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            condition.editField(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return condition;
    }

    @Test
    void currentBountyComparesStrictlyBothWays() {
        Condition_CurrentBounty condition = new Condition_CurrentBounty();
        assertEquals("Your bounty must be > to 0", condition.getDisplayName());
        assertTrue(condition.check(wanted));
        assertFalse(condition.check(free));
        // 100 > 100 is false, so the comparison is strict.
        edit(condition, "bounty", "100");
        assertFalse(condition.check(wanted));
        // The operator is now < and the bounty is still 100. The wanted player's 100 < 100 is
        // false, while the free player's bounty, which failed > 0 above, passes.
        edit(condition, "operator", "<");
        assertFalse(condition.check(wanted));
        assertTrue(condition.check(free));
        // editField rejects an operator it does not know with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> edit(condition, "operator", "LARGER"));
    }

    @Test
    void distanceToJailComparesWithTheDistanceSquared() {
        Condition_DistanceToJail condition = edit(new Condition_DistanceToJail(), "distance", "5");
        // With the default operator >, 25 > 25 fails. With 4 the limit becomes 16, so 25 > 16
        // passes, 25 < 16 fails and 25 < 36 passes.
        assertFalse(condition.check(wanted));
        assertTrue(edit(condition, "distance", "4").check(wanted));
        assertFalse(edit(condition, "operator", "<").check(wanted));
        assertTrue(edit(condition, "distance", "6").check(wanted));
    }

    @Test
    void hasLockedInventory() {
        assertTrue(new Condition_HasLockedInventory().check(wanted));
        assertFalse(new Condition_HasLockedInventory().check(free));
    }

    @Test
    void currentAndPriorStatusIgnoreCase() {
        Condition_CurrentStatus current = edit(new Condition_CurrentStatus(), "status", "WANTED");
        assertTrue(current.check(wanted));
        assertFalse(current.check(free));
        // A lower-case status set directly still matches the WANTED record.
        current.setStatus("wanted");
        assertTrue(current.check(wanted));
        Condition_PriorStatus prior = edit(new Condition_PriorStatus(), "status", "FREE");
        // Setup set only the current status, yet the wanted player's prior status reads FREE.
        assertTrue(prior.check(wanted));
        prior.setStatus("wanted");
        assertFalse(prior.check(wanted));
    }

    @Test
    void secondsSinceLastArrestAndEscape() {
        Condition_SecondsSinceLastArrest arrest = edit(new Condition_SecondsSinceLastArrest(), "seconds", "60");
        assertTrue(arrest.check(wanted));
        // The operator stays < for the next line, so 120 < 200 passes.
        assertFalse(edit(arrest, "operator", "<").check(wanted));
        assertTrue(edit(arrest, "seconds", "200").check(wanted));
        // Thirty seconds ago, so 30 > 60 fails and 30 < 60 passes.
        Managers.getPlayerManager(free).setLastEscape(new Date(System.currentTimeMillis() - 30000));
        Condition_SecondsSinceLastEscape escape = edit(new Condition_SecondsSinceLastEscape(), "seconds", "60");
        assertFalse(escape.check(free));
        assertTrue(edit(escape, "operator", "<").check(free));
    }

    @Test
    void textsAndEditorFields() {
        Condition_CurrentBounty bounty = edit(new Condition_CurrentBounty(), "bounty", "50", "operator", "<");
        assertEquals("Your bounty must be < to 50", bounty.getDisplayName());
        // Error messages start with the & colour code &e, while display names have none.
        assertEquals("&eYour bounty is not < to 50", bounty.getErrMessage());
        assertEquals("(amount:50,Operator:<)", bounty.buildString());
        assertEquals("&3np-currentbounty", bounty.getWikiName());
        assertEquals("&3np-seclastescape", new Condition_SecondsSinceLastEscape().getWikiName());
        assertEquals("You must be > 0 blocks to a jail", new Condition_DistanceToJail().getDisplayName());
        assertEquals("Your prior status needs to be FREE", new Condition_PriorStatus().getErrMessage());
        assertEquals("(Status:FREE)", new Condition_CurrentStatus().buildString());
        assertEquals(0, new Condition_HasLockedInventory().getFields().size());
        List<String> names = new ArrayList<>();
        for (Object field : new Condition_SecondsSinceLastArrest().getFields()) {
            names.add(((ChestField) field).getFieldName());
        }
        // Field order is fixed: seconds first, then operator.
        assertEquals(Arrays.asList("seconds", "operator"), names);
        ChestField status = (ChestField) new Condition_CurrentStatus().getFields().get(0);
        assertEquals(Arrays.asList("FREE", "WANTED", "ARRESTED", "JAILED", "ESCAPED"), status.getChoices());
        assertEquals("Player Status", status.getIcon().getItemMeta().getDisplayName());
    }
}
