/*
 * Drives the mounts plugin through in-game events on a simulated server that also runs Vault,
 * WorldGuard and WGCustomFlags. The tests cover region flags, purchases, riding, inventories,
 * damage, death and respawn, chunk reloads and the mount menu. Each test gets a fresh host from
 * start, and start registers the test class as a listener so every MountDespawned event lands in
 * the despawned list. It also adds two regions: ranch, spanning x and z from 0 to 40 with the
 * default mount package, and its child stable in the corner from 30 to 40. Messages each player
 * received are compared through told.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts;

import static net.drarilin.NuttyWorks.nuUltimate_Mounts.MountsServer.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftHorse;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mewin.WGCustomFlags.WGCustomFlagsPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountAdded;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountDespawned;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration.StatusFlag;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.WorldGuard.WGTools;
import net.minecraft.server.v1_9_R2.EntityLiving;
import net.minecraft.server.v1_9_R2.GenericAttributes;

/** Part 2: mounts in the world, driven by the game's events, with WorldGuard regions. */
class WorldTest implements Listener {
    @TempDir
    File folder;
    MountsServer host;
    RegionManager regions;
    ProtectedRegion ranch;
    ProtectedRegion stable;
    final List<MountDespawned> despawned = new ArrayList<>();

    @BeforeEach
    void start() {
        host = new MountsServer(folder, "Vault", "WorldGuard", "WGCustomFlags");
        // Registering here, after the host exists, is what lets onDespawned collect the plugin's
        // MountDespawned events for the death tests.
        host.server.getPluginManager().registerEvents(this, host.plugin);
        regions = ((WorldGuardPlugin) host.server.getPluginManager().getPlugin("WorldGuard")).getRegionManager(host.world);
        // Ranch covers x and z from 0 to 40 over the full height, so a point at 5, 5 lies in ranch
        // alone and 90, 90 lies in no region.
        ranch = new ProtectedRegion("ranch", 0, 0, 0, 40, 255, 40);
        ranch.setFlag(WGTools.wgf_mountPackage, "default");
        // Stable sits inside ranch and is its child, so 35, 35 lies in both; the tests use it to
        // see which of two overlapping regions a check reads.
        stable = new ProtectedRegion("stable", 30, 0, 30, 40, 255, 40);
        stable.setParent(ranch);
        regions.addRegion(ranch);
        regions.addRegion(stable);
    }

    @AfterEach
    void stop() {
        host.server.shutdown();
    }

    @EventHandler
    public void onDespawned(MountDespawned event) {
        despawned.add(event);
    }

    /**
     * Spawns an untamed horse at height 64 with the given coat; the purchase tests rely on the
     * colour, since a brown horse is offered as a Brown Horse and a white one as a White Charger
     * with its own permission.
     */
    CraftHorse wildHorse(double x, double z, Horse.Color color) {
        CraftHorse horse = (CraftHorse) host.world.spawnEntity(host.server.at(x, 64, z), EntityType.HORSE);
        horse.setColor(color);
        return horse;
    }

    /** A rider who bought a brown horse and called it at x, z. */
    CraftHorse ownedHorse(CraftPlayer rider, double x, double z) {
        // The rider is moved first so the horse that host.call brings appears at ranch coordinates
        // such as 5, 5.
        rider.teleport(host.server.at(x, 64, z));
        return host.call(rider);
    }

    @Test
    void flagsAreRegisteredAndChecksReadTheInnermostRegion() {
        List<String> names = new ArrayList<>();
        for (Flag<?> flag : ((WGCustomFlagsPlugin) host.server.getPluginManager().getPlugin("WGCustomFlags")).getCustomFlags()) {
            names.add(flag.getName());
        }
        // Exactly these six custom flags, in this order, are expected to be registered with
        // WGCustomFlags once the plugin is enabled.
        assertEquals(Arrays.asList("um-denytame", "um-mountpkg", "um-sellanywhere", "um-ride", "um-summon", "um-inv"), names);
        WGTools tools = host.plugin.wgPlugin;
        // 35, 35 is in both regions, and the innermost one, stable, is reported.
        assertEquals("stable", tools.getCurrentRegion(host.server.at(35, 64, 35)));
        // Although stable's parent ranch names the default package, the package read at 35, 35 is
        // empty: it comes from the innermost region's own flag only.
        assertEquals("", tools.getPackageName(host.server.at(35, 64, 35)));
        assertEquals("default", tools.getPackageName(host.server.at(5, 64, 5)));
        // 90, 90 is outside every region, so no region name comes back, and selling is allowed
        // while the global region has no flag.
        assertNull(tools.getCurrentRegion(host.server.at(90, 64, 90)));
        assertTrue(tools.allowedToSell(host.server.at(90, 64, 90)));
        // Denying sale on __global__ blocks selling outside the regions only; at 5, 5 ranch
        // decides, and with no flag of its own it still allows selling.
        regions.getRegion("__global__").setFlag(WGTools.wgf_SellAnywhere, State.DENY);
        assertFalse(tools.allowedToSell(host.server.at(90, 64, 90)));
        assertTrue(tools.allowedToSell(host.server.at(5, 64, 5)));
        // Denying riding on stable affects only points inside stable, not the rest of ranch.
        stable.setFlag(WGTools.wgf_Ride, State.DENY);
        assertFalse(tools.allowedToRide(host.server.at(35, 64, 35)));
        assertTrue(tools.allowedToRide(host.server.at(5, 64, 5)));
    }

    @Test
    void aWildHorseInARegionIsBoughtWithTwoClicks() {
        // The flag is spelled Default here, yet the bought mount's package is expected to read
        // lower-case default further down.
        ranch.setFlag(WGTools.wgf_mountPackage, "Default");
        CraftHorse wild = wildHorse(5, 5, Horse.Color.BROWN);
        CraftPlayer guest = host.player("Guest");
        // Guest lacks numounts.use, so the click is refused before any price is named.
        guest.rightClick(wild);
        assertEquals(Arrays.asList("You do not have permission to do that."), told(guest));

        CraftPlayer rider = host.player("Rider", "numounts.use");
        host.economy.depositPlayer(rider, 500);
        rider.rightClick(wild);
        // A first click only quotes the price; nothing changes hands until the same rider clicks
        // again.
        assertEquals(Arrays.asList("The Brown Horse costs 100.0. Click it again to buy it."), told(rider));
        assertNull(wild.getOwner());
        rider.rightClick(wild);
        assertEquals(Arrays.asList("You bought the Brown Horse."), told(rider));
        // 500 deposited minus the 100.0 price leaves 400.0.
        assertEquals(400.0, host.economy.getBalance(rider));
        // A region purchase tames this very entity rather than spawning another, names it after
        // the new owner, sets jump strength 0.7 and reports REGION_PURCHASE.
        assertTrue(wild.isTamed() && wild.getOwner() == rider);
        assertEquals("Rider's Brown Horse", wild.getCustomName());
        assertEquals(0.7, wild.getJumpStrength());
        assertEquals(MountAdded.ObtainMethod.REGION_PURCHASE, host.added.get(0).getReason());
        assertSame(wild, host.mountOf(rider).getMountReference());
        assertEquals("default", host.mountOf(rider).mountPackage);

        // Rider has no numounts.limit permission and already owns one mount, so a second horse is
        // refused before any price is quoted.
        rider.rightClick(wildHorse(6, 6, Horse.Color.BROWN));
        assertEquals(Arrays.asList("You own as many mounts as you may."), told(rider));
        // Squire's limit of 2 leaves room, so the later checks show: the white horse needs a
        // permission Squire lacks, and 50 is below the brown horse's 100.0.
        CraftPlayer squire = host.player("Squire", "numounts.use", "numounts.limit.2");
        host.economy.depositPlayer(squire, 50);
        squire.rightClick(wildHorse(7, 7, Horse.Color.WHITE));
        assertEquals(Arrays.asList("You may not own a White Charger."), told(squire));
        squire.rightClick(wildHorse(8, 8, Horse.Color.BROWN));
        assertEquals(Arrays.asList("You can't afford the Brown Horse (100.0)."), told(squire));
    }

    @Test
    void aHorseForSaleChangesHands() {
        // Seller's balance ends at exactly the 150.0 sale price, so the 100 given here is spent by
        // the time the horse is sold.
        CraftPlayer seller = host.buyer("Seller", 100, "numounts.use");
        CraftHorse horse = ownedHorse(seller, 5, 5);
        Mount_Configuration mount = host.mountOf(seller);
        // A sale amount puts the owned horse up for sale, and clicks by others go through the sale
        // checks: permission, the mount's permissions, the region's sale flag, and the mount limit
        // before money.
        mount.mountSaleAmount = 150.0;
        CraftPlayer guest = host.player("Guest");
        guest.rightClick(horse);
        assertEquals(Arrays.asList("You do not have permission to do that."), told(guest));
        CraftPlayer buyer = host.player("Buyer", "numounts.use");
        mount.mountPermissions = Arrays.asList("numounts.mount.knight");
        buyer.rightClick(horse);
        assertEquals(Arrays.asList("You may not own a Brown Horse."), told(buyer));
        mount.mountPermissions = new ArrayList<>();
        ranch.setFlag(WGTools.wgf_SellAnywhere, State.DENY);
        buyer.rightClick(horse);
        assertEquals(Arrays.asList("Mounts can't be sold here."), told(buyer));
        // Clearing the flag with null lets ranch allow sale again.
        ranch.setFlag(WGTools.wgf_SellAnywhere, null);
        buyer.rightClick(horse);
        assertEquals(Arrays.asList("You can't afford the Brown Horse (150.0)."), told(buyer));
        // Owner already holds one mount and no limit permission, so the limit refusal comes even
        // though Owner's money was spent on that mount.
        CraftPlayer owner = host.buyer("Owner", 100, "numounts.use");
        owner.rightClick(horse);
        assertEquals(Arrays.asList("You own as many mounts as you may."), told(owner));

        // 200 covers the 150.0 price and leaves 50.0.
        host.economy.depositPlayer(buyer, 200);
        // Seller goes offline before the sale, so the notice about it must wait until Seller
        // returns.
        host.server.tick(100);
        host.server.removePlayer(seller);
        buyer.rightClick(horse);
        assertEquals(Arrays.asList("You bought the Brown Horse."), told(buyer));
        assertEquals(50.0, host.economy.getBalance(buyer));
        assertEquals(150.0, host.economy.getBalance(seller));
        // The sold entity is removed and a new horse owned by Buyer is spawned at the same spot,
        // instead of the old one being handed over.
        assertFalse(horse.isValid());
        CraftHorse respawned = (CraftHorse) host.mountOf(buyer).getMountReference();
        assertEquals(horse.getLocation(), respawned.getLocation());
        assertEquals(buyer.getUniqueId(), respawned.getOwner().getUniqueId());
        assertEquals(MountAdded.ObtainMethod.PLAYERPURCHASE, host.added.get(host.added.size() - 1).getReason());
        // Seller rejoins, and after another 100 ticks the held sale notice is expected.
        seller = host.player("Seller");
        host.server.tick(100);
        assertEquals(Arrays.asList("Buyer bought your Brown Horse for 150.0."), told(seller));
    }

    @Test
    void ridingAndTheMountsInventory() {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftHorse horse = ownedHorse(rider, 5, 5);
        Mount_Configuration mount = host.mountOf(rider);
        CraftPlayer stranger = host.player("Stranger");
        // A plain click by someone other than the owner only names the owner.
        stranger.rightClick(horse);
        assertEquals(Arrays.asList("This is Rider's Brown Horse."), told(stranger));
        // Sneaking turns a click into a request for the mount's inventory.
        stranger.setSneaking(true);
        stranger.rightClick(horse);
        assertEquals(Arrays.asList("You may not open this mount's inventory."), told(stranger));

        rider.setSneaking(true);
        rider.rightClick(horse);
        assertSame(horse.getInventory(), rider.getOpenInventory());
        // The saddle goes into the open view; closing it later is what copies it into
        // mountInventory.
        rider.getOpenInventory().setItem(0, new ItemStack(Material.SADDLE));
        // mountAllowOthers together with the stranger's UUID in mountUsers grants access, but the
        // rider still has the inventory open, so the stranger is turned away.
        mount.mountAllowOthers = true;
        mount.mountUsers.add(stranger.getUniqueId());
        stranger.rightClick(horse);
        assertEquals(Arrays.asList("Someone else is using this mount's inventory."), told(stranger));
        rider.closeInventory();
        assertEquals(Material.SADDLE, mount.mountInventory[0].getType());
        stranger.rightClick(horse);
        assertSame(horse.getInventory(), stranger.getOpenInventory());
        stranger.closeInventory();

        // Emptying the live inventory and clicking without sneaking shows the owner's plain click
        // restores the stored saddle, without any message.
        horse.getInventory().clear();
        rider.setSneaking(false);
        rider.rightClick(horse);
        assertEquals(Material.SADDLE, horse.getInventory().getItem(0).getType());
        assertEquals(0, told(rider).size());

        // Horse and rider move inside stable, where denied ride and inventory flags block the
        // owner too, with one message for each kind of click.
        horse.teleport(host.server.at(35, 64, 35));
        rider.teleport(host.server.at(35, 64, 34));
        stable.setFlag(WGTools.wgf_Ride, State.DENY);
        stable.setFlag(WGTools.wgf_Inventory, State.DENY);
        rider.rightClick(horse);
        assertEquals(Arrays.asList("Mounts can't be ridden here."), told(rider));
        rider.setSneaking(true);
        rider.rightClick(horse);
        assertEquals(Arrays.asList("Mount inventories can't be opened here."), told(rider));
    }

    @Test
    void damageFlagsAndTheOwnersMessages() {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftHorse horse = ownedHorse(rider, 5, 5);
        // Fall damage is cancelled, so health stays at the full 20.
        horse.damage(5, DamageCause.FALL, null);
        assertEquals(20.0, horse.getHealth());
        // Lava, fire and drowning do land, 2 + 1 + 1 taking health from 20 to 16, but only lava
        // and drowning send the owner a message; fire stays silent.
        horse.damage(2, DamageCause.LAVA, null);
        horse.damage(1, DamageCause.FIRE, null);
        horse.damage(1, DamageCause.DROWNING, null);
        assertEquals(16.0, horse.getHealth());
        assertEquals(Arrays.asList("Your Brown Horse is hurt by lava.", "Your Brown Horse is hurt by drowning."), told(rider));
        // Damage_Players keeps player attacks off the horse, so Bully's 3 leaves health at 16,
        // while a wolf still hurts it and is named by its entity type.
        host.mountOf(rider).mountFlags.add(StatusFlag.Damage_Players);
        horse.damage(3, DamageCause.ENTITY_ATTACK, host.player("Bully"));
        assertEquals(16.0, horse.getHealth());
        horse.damage(1, DamageCause.ENTITY_ATTACK, host.world.spawnEntity(host.server.at(6, 64, 6), EntityType.WOLF));
        assertEquals(Arrays.asList("Your Brown Horse is hurt by WOLF."), told(rider));
        // The rider goes offline before the suffocation damage, so that notice is held and
        // delivered once Rider rejoins and the server ticks.
        host.server.tick(100);
        host.server.removePlayer(rider);
        horse.damage(1, DamageCause.SUFFOCATION, null);
        rider = host.player("Rider");
        host.server.tick(100);
        assertEquals(Arrays.asList("Your Brown Horse is hurt by suffocation."), told(rider));
    }

    @Test
    void deathDropsCountsAndRespawnsAfterItsTime() throws Exception {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftHorse horse = ownedHorse(rider, 5, 5);
        Mount_Configuration mount = host.mountOf(rider);
        // With a respawn time of 1, 31 ticks alone bring nothing back; the horse only returns
        // after a 1.1 second sleep and more ticks.
        mount.mountRespawn = 1;
        // 37 slots hold the stored inventory; the single diamond in slot 5 is the only item
        // expected on the ground after death.
        mount.mountInventory = new ItemStack[37];
        mount.mountInventory[5] = new ItemStack(Material.DIAMOND);
        CraftPlayer killer = host.player("Killer");
        // The rider's messages are taken here so that only the kill notice is left for the check
        // below.
        told(rider);
        // 100 damage kills outright; a player killer gives the reason PLAYER_DEATH, is passed on
        // as the killing entity, and the death count rises to 1.
        horse.damage(100, DamageCause.ENTITY_ATTACK, killer);
        assertFalse(horse.isValid());
        assertEquals(1, mount.mountDeaths);
        assertEquals(Arrays.asList("Your Brown Horse was killed by Killer."), told(rider));
        assertEquals(MountDespawned.DespawnedReason.PLAYER_DEATH, despawned.get(0).getReason());
        assertSame(killer, despawned.get(0).getKillingEntity());
        List<Material> dropped = new ArrayList<>();
        for (Entity entity : host.world.getEntities()) {
            if (entity instanceof CraftItem) {
                dropped.add(((CraftItem) entity).getItemStack().getType());
            }
        }
        assertEquals(Arrays.asList(Material.DIAMOND), dropped);
        host.server.tick(31);
        assertNull(mount.getMountReference());
        Thread.sleep(1100);
        host.server.tick(31);
        CraftHorse back = (CraftHorse) mount.getMountReference();
        assertNotSame(horse, back);
        assertEquals(horse.getLocation(), back.getLocation());

        // With no respawn delay the next death brings the horse back at once, at the rider's new
        // spot 20, 20 rather than where it died.
        mount.mountRespawn = 0;
        rider.teleport(host.server.at(20, 64, 20));
        back.damage(1, DamageCause.LAVA, null);
        back.damage(100, DamageCause.LAVA, null);
        assertEquals(rider.getLocation(), ((CraftHorse) mount.getMountReference()).getLocation());
    }

    @Test
    void theDeathLimitAndConversion() throws Exception {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftHorse horse = ownedHorse(rider, 5, 5);
        Mount_Configuration mount = host.mountOf(rider);
        // Two earlier deaths plus this one reach the limit; without Death_Limit_DropArmor the
        // horse is turned into an undead horse and its death count starts again at 0.
        mount.mountDeaths = 2;
        horse.damage(100, DamageCause.CONTACT, null);
        assertEquals("undeadhorse", mount.mountName);
        assertEquals(Horse.Variant.UNDEAD_HORSE, mount.horseVariant);
        assertEquals(0, mount.mountDeaths);

        CraftPlayer knight = host.player("Knight", "numounts.use", "numounts.mount.knight");
        host.economy.depositPlayer(knight, 500);
        knight.teleport(host.server.at(8, 64, 8));
        // Mount 1 is the White Charger, which numounts.mount.knight lets Knight buy.
        host.buy(knight, 1);
        CraftHorse charger = host.call(knight);
        Mount_Configuration chargerMount = host.mountOf(knight);
        chargerMount.mountDeaths = 2;
        chargerMount.mountRespawn = 1;
        // With Death_Limit_DropArmor the same limit instead deletes the mount from storage and
        // drops the iron barding held in slot 1.
        chargerMount.mountFlags.add(StatusFlag.Death_Limit_DropArmor);
        chargerMount.mountInventory = new ItemStack[37];
        chargerMount.mountInventory[1] = new ItemStack(Material.IRON_BARDING);
        told(knight);
        charger.damage(100, DamageCause.CONTACT, null);
        assertTrue(told(knight).contains("Your White Charger died too often and is gone."));
        assertTrue(host.plugin.getMountManager().mountStorage.get(knight.getUniqueId()).isEmpty());
        boolean armourDropped = false;
        for (Entity entity : host.world.getEntities()) {
            armourDropped |= entity instanceof CraftItem && ((CraftItem) entity).getItemStack().getType() == Material.IRON_BARDING;
        }
        assertTrue(armourDropped);
        // Even after the one-second respawn time, nothing comes back and no horse is left in the
        // world.
        Thread.sleep(1100);
        host.server.tick(31);
        assertNull(chargerMount.getMountReference());
        for (Entity entity : host.world.getEntities()) {
            assertFalse(entity instanceof CraftHorse);
        }
    }

    @Test
    void mountsAreFoundAgainWithTheirChunksAndAtStart() {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftHorse horse = ownedHorse(rider, 5, 5);
        Mount_Configuration mount = host.mountOf(rider);
        // 6, 9 is still inside chunk 0, 0, so unloading it takes the horse away; the mount drops
        // its entity reference but keeps the last position.
        horse.teleport(host.server.at(6, 64, 9));
        host.world.unloadChunk(0, 0);
        assertNull(mount.getMountReference());
        assertEquals(host.server.at(6, 64, 9), mount.lastLocation);
        // Loading the chunk links the same entity back to the mount.
        host.world.loadChunk(0, 0);
        assertSame(horse, mount.getMountReference());

        // After a restart the mount, looked up by owner and entity UUID, points at the existing
        // horse again one tick later.
        host.restart();
        host.server.tick(1);
        assertSame(horse, host.plugin.getMountManager().getPlayerMount(rider.getUniqueId(), horse.getUniqueId()).getMountReference());
        // With the horse out, slot 0 of the mount menu removes it; calling afterwards gives a
        // horse again.
        host.openMountMenu(rider);
        rider.click(0);
        assertFalse(horse.isValid());
        assertNotNull(host.call(rider));
    }

    @Test
    void summoningIsRefusedWhereTheRegionDeniesIt() {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        // A Summon deny on stable refuses the menu's call at 35, 35, and no entity is attached to
        // the mount.
        stable.setFlag(WGTools.wgf_Summon, State.DENY);
        rider.teleport(host.server.at(35, 64, 35));
        host.openMountMenu(rider);
        rider.click(0);
        assertEquals(Arrays.asList("Mounts can't be called here."), told(rider));
        assertNull(host.mountOf(rider).getMountReference());
    }

    @Test
    void theEntityGetsItsSpeedAndFollowsItsOwner() {
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use");
        CraftHorse horse = ownedHorse(rider, 5, 5);
        // The spawned entity's movement speed attribute is expected to be 0.25.
        assertEquals(0.25, ((EntityLiving) horse.getHandle()).getAttributeInstance(GenericAttributes.MOVEMENT_SPEED).getValue());
        rider.teleport(host.server.at(13, 64, 5));
        host.openMountMenu(rider);
        // Slot 1 is expected to make the horse follow: after 90 ticks it stands within 0.01 of the
        // rider, who moved 8 blocks away to 13, 5.
        rider.click(1);
        host.server.tick(90);
        Location at = horse.getLocation();
        assertTrue(at.distance(rider.getLocation()) < 0.01, at.toString());
    }
}
