/*
 * Tests the Citizens shop NPCs and the BetonQuest conditions and event that the plug-in adds. Each
 * test starts with Vault, Citizens and BetonQuest loaded, an NPC named Trader at 3, 64, 3, and an
 * operator admin holding numounts.npc.settings with that NPC selected. umnpc sends /umnpc commands
 * as the admin and returns the replies without colours, and check parses a condition in the
 * "mounts" package and evaluates it for a player's UUID string.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts;

import static net.drarilin.NuttyWorks.nuUltimate_Mounts.MountsServer.menu;
import static net.drarilin.NuttyWorks.nuUltimate_Mounts.MountsServer.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPC;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Citizens.Citizens_Trait;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;
import pl.betoncraft.betonquest.BetonQuest;
import pl.betoncraft.betonquest.InstructionParseException;

/** Part 3: shop NPCs through Citizens, and BetonQuest's conditions and event. */
class QuestsTest {
    @TempDir
    File folder;
    MountsServer host;
    Citizens citizens;
    NPC npc;
    CraftPlayer admin;

    @BeforeEach
    void start() {
        // Every test gets a fresh server, NPC and admin, and stop shuts the server down
        // afterwards.
        host = new MountsServer(folder, "Vault", "Citizens", "BetonQuest");
        citizens = (Citizens) host.server.getPluginManager().getPlugin("Citizens");
        npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Trader");
        npc.spawn(host.server.at(3, 64, 3));
        admin = host.player("Admin", "numounts.npc.settings");
        admin.setOp(true);
        citizens.getNPCSelector().select(admin, npc);
    }

    @AfterEach
    void stop() {
        host.server.shutdown();
    }

    /**
     * args carries its own leading space, so "" sends a bare /umnpc.
     */
    List<String> umnpc(String args) {
        admin.chat("/umnpc" + args);
        return told(admin);
    }

    @Test
    void umnpcSetsTheNpcsPackageAndShopName() {
        assertEquals(Arrays.asList("This NPC now sells the package default."), umnpc(" packagename default"));
        // Unknown package names are refused without changing the trait.
        assertEquals(Arrays.asList("There is no mount package ponies."), umnpc(" packagename ponies"));
        assertEquals(Arrays.asList("This NPC's shop is now called Horse Market."), umnpc(" shopname Horse Market"));
        // "Horse Market" has 12 characters and is accepted, while "The Grand Horse Market" has 22
        // and is refused against the limit of 19.
        assertEquals(Arrays.asList("A shop name has at most 19 characters: The Grand Horse Market"),
                umnpc(" shopname The Grand Horse Market"));
        Citizens_Trait trait = npc.getTrait(Citizens_Trait.class);
        assertEquals("default", trait.packageName);
        assertEquals("Horse Market", trait.shopName);

        NPC other = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Other");
        // --npc targets another NPC by id, and the selected NPC keeps its own shop name.
        umnpc(" --npc " + other.getId() + " shopname Stable");
        assertEquals("Stable", other.getTrait(Citizens_Trait.class).shopName);
        assertEquals("Horse Market", trait.shopName);
    }

    @Test
    void umnpcRefusalsAndHelp() {
        assertEquals("----- NuUltimateMounts Help ----- V1.0", umnpc("").get(0));
        // --npc with no subcommand prints the help.
        List<String> help = umnpc(" --npc 0");
        assertTrue(help.contains("/umnpc shopname NAME - the title of its shop"), help.toString());
        assertEquals(Arrays.asList("NPC with id 99 not found"), umnpc(" --npc 99 shopname Stable"));
        citizens.getNPCSelector().select(admin, null);
        assertEquals(Arrays.asList("You need to have an NPC selected to perform this command"), umnpc(" shopname Stable"));
        CraftPlayer trader = host.player("Trader", "numounts.npc.settings");
        citizens.getNPCSelector().select(trader, npc);
        // Trader holds numounts.npc.settings and has the NPC selected but is not an operator, and
        // is refused.
        trader.chat("/umnpc shopname Stable");
        assertEquals(Arrays.asList("You do not have permission to do that."), told(trader));
    }

    @Test
    void rightClickingAShopNpcOpensItsShop() {
        umnpc(" packagename default");
        umnpc(" shopname Horse Market");
        CraftPlayer guest = host.player("Guest");
        guest.rightClick(npc.getEntity());
        // Without numounts.use a right click only sends the refusal.
        assertEquals(Arrays.asList("You may not use this shop."), told(guest));
        CraftPlayer rider = host.player("Rider", "numounts.use");
        rider.rightClick(npc.getEntity());
        host.server.tick(3);
        // The shop title wraps the trait's shop name as "UltMounts [" + name + "]".
        assertEquals("UltMounts [Horse Market]", rider.getOpenInventory().getTitle());
        assertEquals("Brown Horse", menu(rider).get(0));

        host.server.shutdown();
        host = new MountsServer(folder, "Vault", "Citizens", "BetonQuest");
        host.server.tick(1);
        citizens = (Citizens) host.server.getPluginManager().getPlugin("Citizens");
        rider = host.player("Rider", "numounts.use");
        // After the restart the NPC, looked up by the same id, still opens the shop with the name
        // set before.
        rider.rightClick(citizens.getNPCRegistry().getById(npc.getId()).getEntity());
        host.server.tick(3);
        assertEquals("UltMounts [Horse Market]", rider.getOpenInventory().getTitle());
    }

    boolean check(String instruction, CraftPlayer player) throws InstructionParseException {
        // The condition is parsed on every call, so a bad instruction throws
        // InstructionParseException here instead of returning false.
        return BetonQuest.getInstance().condition("mounts", instruction).check(player.getUniqueId().toString());
    }

    @Test
    void conditionsOnTheMountsAPlayerOwns() throws Exception {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftPlayer nobody = host.player("Nobody", "numounts.use");
        for (String condition : new String[] {"numounts_atmountlimit", "numounts_morethan 1",
                "numounts_hasmount default brownhorse", "numounts_hasmountvariant HORSE HORSE"}) {
            // Each condition is checked after a further 1000 ticks, so it also holds after the
            // save has taken the mount list out of memory.
            host.server.tick(1000);
            assertTrue(check(condition, rider), condition);
        }
        assertTrue(check("numounts_atmountlimit", rider));
        // With the default limit, one mount puts the rider at the limit, and the player with none
        // is not.
        assertFalse(check("numounts_atmountlimit", nobody));
        rider.setPermission("numounts.limit.2", true);
        assertFalse(check("numounts_atmountlimit", rider));
        assertTrue(check("numounts_morethan 1", rider));
        // With one mount, "morethan 1" is true and "morethan 2" false, so N counts as reached when
        // the player owns at least N.
        assertFalse(check("numounts_morethan 2", rider));
        assertTrue(check("numounts_hasmount default brownhorse", rider));
        assertFalse(check("numounts_hasmount default whitehorse", rider));
        assertFalse(check("numounts_hasmount default brownhorse", nobody));
        for (String bad : new String[] {"numounts_morethan many", "numounts_morethan", "numounts_hasmount ponies brownhorse",
                "numounts_hasmount default pony", "numounts_hasmountvariant", "numounts_hasmountvariant DRAGON",
                "numounts_hasmountvariant HORSE PONY"}) {
            // Each bad instruction is refused while parsing: a number that is missing or not a
            // number, an unknown package or mount, a missing or unknown entity type, or an unknown
            // variant.
            assertThrows(InstructionParseException.class, () -> BetonQuest.getInstance().condition("mounts", bad), bad);
        }
    }

    @Test
    void hasMountVariantLooksAtEveryMountAndType() throws Exception {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use", "numounts.limit.3");
        Mount_Configuration undead = new Mount_Configuration();
        undead.mountType = EntityType.HORSE;
        undead.horseVariant = Horse.Variant.UNDEAD_HORSE;
        // The undead horse goes in at index 0, so a match on the brown horse means every mount in
        // the list is checked, not only the first.
        host.plugin.getMountManager().mountStorage.get(rider.getUniqueId()).add(0, undead);
        assertTrue(check("numounts_hasmountvariant HORSE HORSE", rider));
        // After the type and the variant come a Horse.Color and a Horse.Style; the brown horse
        // matches BROWN and NONE but not WHITE or WHITE_DOTS.
        assertTrue(check("numounts_hasmountvariant HORSE HORSE BROWN", rider));
        assertTrue(check("numounts_hasmountvariant HORSE HORSE BROWN NONE", rider));
        assertFalse(check("numounts_hasmountvariant HORSE HORSE WHITE", rider));
        assertFalse(check("numounts_hasmountvariant HORSE HORSE BROWN WHITE_DOTS", rider));
        assertTrue(check("numounts_hasmountvariant HORSE UNDEAD_HORSE", rider));
        // WOLF is false until a wolf-type mount is added.
        assertFalse(check("numounts_hasmountvariant WOLF", rider));
        Mount_Configuration wolf = new Mount_Configuration();
        wolf.mountType = EntityType.WOLF;
        host.plugin.getMountManager().mountStorage.get(rider.getUniqueId()).add(wolf);
        assertTrue(check("numounts_hasmountvariant WOLF", rider));
    }

    @Test
    void addMountGivesANamedMountUnlessAtTheLimit() throws Exception {
        CraftPlayer rider = host.player("Rider", "numounts.use");
        String id = rider.getUniqueId().toString();
        // The event gives the named mount with a sale price of 0, and the condition sees it at
        // once.
        BetonQuest.getInstance().event("mounts", "numounts_addmount default whitehorse").run(id);
        Mount_Configuration given = host.mountOf(rider);
        assertEquals("whitehorse", given.mountName);
        assertEquals("default", given.mountPackage);
        assertEquals(0.0, given.mountSaleAmount);
        assertTrue(check("numounts_hasmount default whitehorse", rider));
        BetonQuest.getInstance().event("mounts", "numounts_addmount default brownhorse").run(id);
        // The second event is refused because one mount already reaches the default limit, so the
        // list still has one entry and /um shows the White Charger.
        assertEquals(1, host.plugin.getMountManager().mountStorage.get(rider.getUniqueId()).size());
        rider.chat("/um");
        host.server.tick(3);
        assertEquals("White Charger", menu(rider).get(0));
        assertThrows(InstructionParseException.class,
                () -> BetonQuest.getInstance().event("mounts", "numounts_addmount default"));
    }
}
