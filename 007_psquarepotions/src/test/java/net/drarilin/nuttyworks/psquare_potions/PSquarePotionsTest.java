/*
 * Checks the plug-in that adds four plot flags, one per player category, applies their potion
 * effects when a player enters the plot and removes them when the player leaves. Setup creates a
 * plot owned by Owner covering 10 to 20 and sets each flag. Tests move players in and out by
 * teleport and compare effects, a sorted, comma-joined view of the active effects.
 */
package net.drarilin.nuttyworks.psquare_potions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.intellectualcrafters.plot.flag.Flags;
import com.intellectualcrafters.plot.object.Plot;
import com.plotsquared.bukkit.PlotSquaredPlugin;

class PSquarePotionsTest {
    @TempDir
    File folder;
    CraftServer server;
    CraftWorld world;
    PlotSquaredPlugin plotSquared;
    CraftPlayer owner;
    CraftPlayer visitor;
    Plot plot;

    @BeforeEach
    void start() {
        server = new CraftServer(folder);
        world = server.addWorld("world");
        plotSquared = (PlotSquaredPlugin) server.loadPlugin("PlotSquared");
        assertTrue(server.loadPlugin("PSquarePotions").isEnabled());
        owner = server.addPlayer("Owner");
        visitor = server.addPlayer("Visitor");
        plot = plotSquared.createPlot(world, 10, 10, 20, 20, owner.getUniqueId());
        // speed is listed twice, which the entry test expects to come out as speed at amplifier 1
        // rather than as two effects.
        plotSquared.setFlag(plot, "potioneffects-owners", "speed,speed,jump");
        plotSquared.setFlag(plot, "potioneffects-trusted", "night_vision");
        plotSquared.setFlag(plot, "potioneffects-members", "water_breathing");
        plotSquared.setFlag(plot, "potioneffects-players", "slow");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * A TreeSet sorts the text forms, so the result does not depend on the order in which effects
     * were added. It gives the empty string when no effect is active.
     */
    static String effects(CraftPlayer player) {
        Collection<PotionEffect> active = player.getActivePotionEffects();
        TreeSet<String> names = new TreeSet<>();
        for (PotionEffect effect : active) {
            names.add(effect.toString());
        }
        return String.join(",", names);
    }

    void walkIn(CraftPlayer player) {
        // 15,15 is inside the plot, while the 0,0 used by walkOut is outside it.
        player.teleport(server.at(15, 64, 15));
    }

    void walkOut(CraftPlayer player) {
        player.teleport(server.at(0, 64, 0));
    }

    @Test
    void enablingRegistersTheFourFlags() {
        assertSame(PSquarePotions_Plugin.POTIONFLAG_OWNER, Flags.getFlag("potioneffects-owners"));
        assertSame(PSquarePotions_Plugin.POTIONFLAG_TRUSTED, Flags.getFlag("potioneffects-trusted"));
        assertSame(PSquarePotions_Plugin.POTIONFLAG_MEMBERS, Flags.getFlag("potioneffects-members"));
        assertSame(PSquarePotions_Plugin.POTIONFLAG_PLAYERS, Flags.getFlag("potioneffects-players"));
    }

    @Test
    void enteringGivesTheOwnFlagsEffectsWithRepeatsRaisingTheAmplifier() {
        walkIn(owner);
        walkIn(visitor);
        assertEquals("jump:0,speed:1", effects(owner));
        // The visitor has no role on the plot, so only the players flag applies.
        assertEquals("slow:0", effects(visitor));
    }

    @Test
    void trustedAndMembersGetTheirCategoryOnly() {
        plot.getTrusted().add(visitor.getUniqueId());
        walkIn(visitor);
        assertEquals("night_vision:0", effects(visitor));
        CraftPlayer member = server.addPlayer("Member");
        plot.getMembers().add(member.getUniqueId());
        walkIn(member);
        assertEquals("water_breathing:0", effects(member));
    }

    @Test
    void bypassGivesNothingOnEntry() {
        owner.setPermission("plots.flag.potioneffects.bypass", true);
        walkIn(owner);
        assertEquals("", effects(owner));
    }

    @Test
    void leavingRemovesEveryActiveEffect() {
        walkIn(owner);
        // No flag gives regeneration, yet leaving clears it too.
        owner.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 0), true);
        walkOut(owner);
        assertEquals("", effects(owner));
    }

    @Test
    void flagValuesParseAsPlotSquaredSetsThem() {
        PotionEffectFlag flag = PSquarePotions_Plugin.POTIONFLAG_OWNER;
        assertEquals(Arrays.asList("speed", "jump"), flag.parseValue("speed,jump"));
        // An unknown name makes the whole value null. So does a space after a comma, since names
        // are not trimmed.
        assertNull(flag.parseValue("speed,flying"));
        assertNull(flag.parseValue("speed, jump"));
        // Names are case-sensitive, so SPEED is refused with PlotSquared's error text.
        assertTrue(plotSquared.setFlag(plot, "potioneffects-owners", "SPEED").startsWith("Invalid value: Must be one of:"));
        assertEquals("speed,jump", flag.valueToString(Arrays.asList("speed", "jump")));
        // A value that is not a list converts to an empty string.
        assertEquals("", flag.valueToString("speed"));
        assertTrue(flag.getValueDescription().contains(" jump "));
        assertTrue(flag.getValueDescription().contains(" speed "));
    }

    @Test
    void removePotionEffectTouchesOnlyItsCategory() {
        walkIn(owner);
        // Removing effects for the players category leaves the owner's effects in place.
        PSquarePotions_Plugin.POTIONFLAG_PLAYERS.removePotionEffect(owner, plot);
        assertEquals("jump:0,speed:1", effects(owner));
        PSquarePotions_Plugin.POTIONFLAG_OWNER.removePotionEffect(owner, plot);
        assertEquals("", effects(owner));
    }
}
