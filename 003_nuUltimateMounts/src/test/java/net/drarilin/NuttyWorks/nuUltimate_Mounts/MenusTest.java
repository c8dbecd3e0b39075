/*
 * Runs the plug-in end to end in a temporary server folder, driving it through chat commands, menu
 * clicks and server ticks, and checking messages, menu slot names, economy balances and the files
 * it writes. The MountsServer helpers do the shared steps: buyer funds a player and buys the first
 * shop slot, openMountMenu goes from /um into the first mount's menu, menu lists the names in the
 * open inventory, and told returns the messages without colours and clears them. Each test builds
 * its own host, and stop shuts it down. Ticks of 500 or 1000 let the periodic save run; several
 * tests assert that a player's mount list leaves memory after it and comes back from disk.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts;

import static net.drarilin.NuttyWorks.nuUltimate_Mounts.MountsServer.menu;
import static net.drarilin.NuttyWorks.nuUltimate_Mounts.MountsServer.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_9_R2.CraftConsoleSender;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftHorse;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountAdded;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration.StatusFlag;

/** Part 1: start, /um, the shop and mount menus, storage and offline messages. */
class MenusTest {
    /**
     * JUnit gives each test a new temporary folder as the server root, so files written by one
     * test are not seen by another.
     */
    @TempDir
    File folder;
    MountsServer host;

    /**
     * This runs even when an assertion fails; tests that restart reassign host, so the server shut
     * down here is the last one they started.
     */
    @AfterEach
    void stop() {
        host.server.shutdown();
    }

    /**
     * The rider has 500 money and numounts.use and already owns the first shop mount, which costs
     * 100.
     */
    CraftPlayer buyer() {
        return host.buyer("Rider", 500, "numounts.use");
    }

    Mount_Configuration mountOf(CraftPlayer player) {
        return host.mountOf(player);
    }

    void openMountMenu(CraftPlayer rider) {
        host.openMountMenu(rider);
    }

    @Test
    void enablingSetsUpFoldersFilesAndTellsTheConsole() throws Exception {
        // Log records on the "Server" logger are collected only while the plug-in starts; the
        // finally block detaches the handler even if startup throws.
        List<String> console = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                console.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("Server").addHandler(handler);
        try {
            host = new MountsServer(folder, "Vault");
        } finally {
            Logger.getLogger("Server").removeHandler(handler);
        }
        File data = new File(folder, "NuUltimateMounts");
        for (String sub : new String[] {"MountStorage", "MountPackages", "Languages", "MessageStorage", "Logs"}) {
            assertTrue(new File(data, sub).isDirectory(), sub);
        }
        assertTrue(console.contains("[NuUltimateMounts] Vault found: mounts are paid through its economy"));
        assertTrue(console.contains("[NuUltimateMounts] WorldGuard not found: region flags are off"));
        assertTrue(console.contains("[NuUltimateMounts] Citizens not found"));
        assertTrue(console.contains("[NuUltimateMounts] Loaded mount package default"));
        assertEquals("en-default", host.plugin.currentLanguage);

        // The edited package file is re-read on a restart with the same folder, so startup loads
        // the existing file rather than writing the default over it.
        File pkg = new File(data, "MountPackages/default.yml");
        String edited = new String(Files.readAllBytes(pkg.toPath()), StandardCharsets.UTF_8).replace("Brown Horse", "Bay Horse");
        Files.write(pkg.toPath(), edited.getBytes(StandardCharsets.UTF_8));
        host.server.shutdown();
        // This restart leaves out Vault, and the package still loads.
        host = new MountsServer(folder);
        assertEquals("Bay Horse", host.plugin.getMountManager().configPackages.get("default")
                .getString("MountConfigs.brownhorse.mountdisplayname"));
    }

    @Test
    void umOpensTheMountMenuOrGivesHelp() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer guest = host.player("Guest");
        guest.chat("/um");
        List<String> help = told(guest);
        // told strips colours, so the header compares as plain text, while the console's raw
        // messages below keep the §6 gold code.
        assertEquals("----- NuUltimateMounts Help ----- V1.0", help.get(0));
        assertTrue(help.contains("/um shop - the mount shop"));
        host.server.tick(3);
        assertNull(guest.getOpenInventory());
        // numounts.use alone gives the permission refusal for /um shop; opening the shop also
        // needs numounts.shop.
        guest.setPermission("numounts.use", true);
        guest.chat("/um shop");
        host.server.tick(3);
        assertEquals(Arrays.asList("You do not have permission to do that."), told(guest));
        assertNull(guest.getOpenInventory());
        CraftConsoleSender console = host.server.getConsoleSender();
        host.server.dispatchCommand(console, "um");
        host.server.dispatchCommand(console, "um shop");
        assertEquals("\u00a76----- NuUltimateMounts Help ----- V1.0", console.getMessages().get(0));
        assertEquals("You do not have permission to do that.", console.getMessages().get(console.getMessages().size() - 1));

        CraftPlayer rider = buyer();
        rider.chat("/um");
        host.server.tick(3);
        // The mount menu has nine slots: owned mounts from slot 0 and the close button in slot 8.
        assertEquals(Arrays.asList("Brown Horse", "", "", "", "", "", "", "", "Close the menu"), menu(rider));
        ItemStack head = rider.getOpenInventory().getItem(0);
        assertEquals(Material.SKULL_ITEM, head.getType());
        assertEquals(Arrays.asList("\u00a77A steady horse for every day"), head.getItemMeta().getLore());
        rider.click(8);
        assertNull(rider.getOpenInventory());
        rider.chat("/um");
        host.server.tick(3);
        // Quitting with the menu open leaves no menu in the plug-in's per-player map.
        host.server.removePlayer(rider);
        assertTrue(host.plugin.getPlayerMenus().playerMenus.isEmpty());

        CraftPlayer op = host.player("Op");
        op.setOp(true);
        op.chat("/um");
        host.server.tick(3);
        assertEquals("Close the menu", menu(op).get(8));
        // Shutting down with a menu open leaves the player with no open inventory.
        host.server.shutdown();
        assertNull(op.getOpenInventory());
    }

    @Test
    void shopListsAllowedMountsAndSells() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer poor = host.player("Poor", "numounts.use", "numounts.shop");
        host.economy.depositPlayer(poor, 50);
        poor.chat("/um shop");
        host.server.tick(3);
        // Poor has 50 against a price of 100, so the click only sends the refusal, and no mount
        // list is created for the player.
        assertEquals("Brown Horse", menu(poor).get(0));
        // Slot 1 stays empty because the White Charger is listed only for numounts.mount.knight.
        assertEquals("", menu(poor).get(1));
        poor.click(0);
        assertEquals(Arrays.asList("You can't afford the Brown Horse (100.0)."), told(poor));
        assertNull(host.plugin.getMountManager().mountStorage.get(poor.getUniqueId()));

        CraftPlayer knight = host.player("Knight", "numounts.use", "numounts.shop", "numounts.mount.knight");
        host.economy.depositPlayer(knight, 500);
        knight.chat("/um shop");
        host.server.tick(3);
        assertEquals(Arrays.asList("Brown Horse", "White Charger"), menu(knight).subList(0, 2));
        knight.click(1);
        assertEquals(Arrays.asList("You bought the White Charger."), told(knight));
        // 500 minus the White Charger's price leaves 200, so that price is 300.
        assertEquals(200.0, host.economy.getBalance(knight));
        assertEquals("whitehorse", mountOf(knight).mountName);
        // The host's listener recorded exactly one MountAdded event, with the SHOP reason and the
        // buyer.
        assertEquals(1, host.added.size());
        assertEquals(MountAdded.ObtainMethod.SHOP, host.added.get(0).getReason());
        assertEquals(knight, host.added.get(0).getPlayer());
    }

    @Test
    void nineMountsFitTheShopAndTheMountMenuBeforeTheCloseButton() throws Exception {
        // The brownhorse block, cut out of the bundled package up to the whitehorse key, is copied
        // under new keys brownhorse2 to brownhorse8.
        String text = new String(Files.readAllBytes(Paths.get(getClass().getResource("/default.yml").toURI())), StandardCharsets.UTF_8);
        String brown = text.substring(text.indexOf("  brownhorse:"), text.indexOf("  whitehorse:"));
        String more = "";
        // i runs from 2 to 8, giving seven copies; with the original and the White Charger that
        // makes nine shop entries in slots 0 to 8, which pushes the close button to slot 17 of an
        // 18-slot menu.
        for (int i = 2; i < 9; i++) {
            more += brown.replace("brownhorse:", "brownhorse" + i + ":");
        }
        new File(folder, "NuUltimateMounts/MountPackages").mkdirs();
        // The file is written before the server starts, so the plug-in loads this package instead
        // of creating the default one.
        Files.write(new File(folder, "NuUltimateMounts/MountPackages/default.yml").toPath(),
                text.replace("  whitehorse:", more + "  whitehorse:").getBytes(StandardCharsets.UTF_8));
        host = new MountsServer(folder, "Vault");
        CraftPlayer knight = host.buyer("Knight", 500, "numounts.use", "numounts.mount.knight");
        knight.chat("/um shop");
        host.server.tick(3);
        assertEquals("White Charger", menu(knight).get(8));
        assertEquals("Close the menu", menu(knight).get(17));

        // The same configuration is added eight more times, giving nine owned mounts that the save
        // writes out and /um reads back as an 18-slot menu.
        for (int i = 0; i < 8; i++) {
            host.plugin.getMountManager().mountStorage.get(knight.getUniqueId()).add(mountOf(knight));
        }
        host.server.tick(500);
        assertNull(host.plugin.getMountManager().mountStorage.get(knight.getUniqueId()));
        knight.chat("/um");
        host.server.tick(3);
        assertEquals(18, menu(knight).size());
        // Slot 8 holds the ninth owned mount, and the close button moves to slot 17.
        assertEquals("Brown Horse", menu(knight).get(8));
        assertEquals("Close the menu", menu(knight).get(17));
    }

    @Test
    void aPurchaseAfterTheAutosaveKeepsTheSavedMounts() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use", "numounts.limit.3");
        // The buyer already owns one mount, so this buy and the next bring the count to three
        // under numounts.limit.3.
        host.buy(rider, 0);
        host.server.tick(500);
        assertNull(host.plugin.getMountManager().mountStorage.get(rider.getUniqueId()));
        host.buy(rider, 0);
        host.server.tick(1000);
        File saved = new File(folder, "NuUltimateMounts/MountStorage/" + rider.getUniqueId());
        // Three top-level keys mean the purchase made after memory was cleared joined the saved
        // mounts instead of replacing them.
        assertEquals(3, YamlConfiguration.loadConfiguration(saved).getKeys(false).size());
    }

    @Test
    void mountMenuCallsDismissesAndShares() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = buyer();
        Mount_Configuration mount = mountOf(rider);
        openMountMenu(rider);
        // Before the mount is called, slot 0 says Call and slot 3 says Allow others.
        assertEquals(Arrays.asList("Call", "Follow me / where is it", "", "Allow others", "Access", "", "Put up for sale", "", "Back"),
                menu(rider));
        rider.click(1);
        // Asking where an uncalled mount is gives "unknown" as its location.
        assertEquals(Arrays.asList("Your Brown Horse is at unknown."), told(rider));

        openMountMenu(rider);
        rider.click(0);
        // Calling spawns a tamed horse at the rider's position, named after the owner, with the
        // colour, health and jump strength from the package.
        CraftHorse horse = (CraftHorse) mount.getMountReference();
        assertEquals("Rider's Brown Horse", horse.getCustomName());
        assertEquals(rider.getLocation(), horse.getLocation());
        assertEquals(Horse.Color.BROWN, horse.getColor());
        assertEquals(20.0, horse.getMaxHealth());
        assertEquals(0.7, horse.getJumpStrength());
        assertTrue(horse.isTamed() && horse.getOwner().getUniqueId().equals(rider.getUniqueId()));

        openMountMenu(rider);
        assertEquals("Dismiss", menu(rider).get(0));
        // Slot 3 toggles sharing and its label turns into Deny others; clicking slot 0 again
        // dismisses, so the entity is no longer valid and its UUID is cleared.
        rider.click(3);
        assertEquals("Deny others", menu(rider).get(3));
        assertTrue(mount.mountAllowOthers);
        rider.click(0);
        assertFalse(horse.isValid());
        assertNull(mount.getMountUUID());

        CraftPlayer friend = host.player("Friend");
        // Friend stands three blocks away and appears in the access page at slot 18 with a "Click
        // to allow" lore line.
        friend.teleport(rider.getLocation().add(3, 0, 0));
        openMountMenu(rider);
        rider.click(4);
        host.server.tick(5);
        assertEquals("Friend", menu(rider).get(18));
        assertEquals(Arrays.asList("\u00a7aClick to allow"), rider.getOpenInventory().getItem(18).getItemMeta().getLore());
        // Allowing moves Friend to slot 0 and adds the UUID to mountUsers, and clicking there
        // removes it again; slot 53, the back button of a 54-slot page, returns to the mount menu.
        rider.click(18);
        assertEquals(Arrays.asList(friend.getUniqueId()), mountOf(rider).mountUsers);
        assertEquals("Friend", menu(rider).get(0));
        assertEquals("", menu(rider).get(18));
        rider.click(0);
        assertTrue(mountOf(rider).mountUsers.isEmpty());
        rider.click(53);
        host.server.tick(5);
        assertEquals("Call", menu(rider).get(0));
    }

    @Test
    void eachMountMenuShowsItsOwnMount() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = host.buyer("Rider", 500, "numounts.use", "numounts.limit.2");
        // The first mount is called and the second bought, so the two menus should differ.
        host.call(rider);
        host.buy(rider, 0);
        openMountMenu(rider);
        // Back (slot 8) returns to /um, and slot 1 opens the second mount, which shows Call
        // because only the first is spawned.
        rider.click(8);
        host.server.tick(5);
        rider.click(1);
        host.server.tick(20);
        assertEquals("Call", menu(rider).get(0));
    }

    @Test
    void dismissingAMountInAnUnloadedChunkWaitsForTheChunk() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = buyer();
        Mount_Configuration mount = mountOf(rider);
        openMountMenu(rider);
        rider.click(0);
        Entity horse = mount.getMountReference();
        openMountMenu(rider);
        // Once chunk 0,0 is unloaded the mount reference reads null, yet dismissing still removes
        // the horse from the world and leaves despawnOnLoad false.
        host.world.unloadChunk(0, 0);
        assertNull(mount.getMountReference());
        rider.click(0);
        assertFalse(horse.isValid());
        assertFalse(host.world.allEntities().contains(horse));
        assertFalse(mount.despawnOnLoad);
    }

    @Test
    void saleIsPricedInChat() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = buyer();
        Mount_Configuration mount = mountOf(rider);
        openMountMenu(rider);
        rider.click(6);
        assertEquals(Arrays.asList("Type the price of your Brown Horse in chat, or cancel."), told(rider));
        // Text that is not a whole number is refused, and "250" becomes the sale price.
        rider.chat("lots");
        assertEquals(Arrays.asList("Type a whole number, or cancel."), told(rider));
        rider.chat("250");
        assertEquals(250.0, mount.mountSaleAmount);
        assertEquals(Arrays.asList("Your Brown Horse is for sale for 250.0."), told(rider));
        host.server.tick(5);
        // While the mount is for sale, slot 6 reads Stop selling, and clicking it sets the price
        // back to 0.
        assertEquals("Stop selling", menu(rider).get(6));
        rider.click(6);
        assertEquals(0.0, mount.mountSaleAmount);
        assertEquals("Put up for sale", menu(rider).get(6));
        rider.click(6);
        rider.chat("cancel");
        // Index 0 is the price prompt from the click, and the cancel reply follows it.
        assertEquals("The sale is cancelled.", told(rider).get(1));
        assertEquals(0.0, mount.mountSaleAmount);
    }

    @Test
    void aSalePriceTypedAfterTheAutosaveIsTaken() {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = buyer();
        openMountMenu(rider);
        rider.click(6);
        // The prompt survives 1000 ticks of saves; told clears it before the price is typed, and
        // mountOf reads the list again to see the stored price.
        host.server.tick(1000);
        told(rider);
        rider.chat("250");
        assertEquals(Arrays.asList("Your Brown Horse is for sale for 250.0."), told(rider));
        assertEquals(250.0, mountOf(rider).mountSaleAmount);
    }

    @Test
    void operatorCommands() throws Exception {
        host = new MountsServer(folder, "Vault");
        CraftPlayer op = host.player("Op");
        op.setOp(true);
        // The level is matched case-insensitively and echoed in upper case; an unknown level gets
        // the usage line.
        op.chat("/um debug fine");
        assertEquals(Arrays.asList("The debug level is now FINE."), told(op));
        op.chat("/um debug loud");
        assertEquals(Arrays.asList("Use /um debug LEVEL, such as /um debug FINE."), told(op));
        op.chat("/um shop");
        // After 600 ticks there is one log file, and it contains a FINE entry.
        host.server.tick(600);
        File[] logs = new File(folder, "NuUltimateMounts/Logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("[FINE] "));

        Files.copy(new File(folder, "NuUltimateMounts/MountPackages/default.yml").toPath(),
                new File(folder, "NuUltimateMounts/MountPackages/knights.yml").toPath());
        op.chat("/um reload");
        op.chat("/um packages");
        op.chat("/um languages");
        List<String> lines = told(op);
        // The package order is not fixed, so the pattern accepts either order.
        assertTrue(lines.get(0).matches("Mount packages: (default knights|knights default)"), lines.get(0));
        assertEquals("Languages: en-default", lines.get(1));
        CraftPlayer rider = host.player("Rider", "numounts.use");
        rider.chat("/um packages");
        // A player without operator rights gets no reply at all.
        assertEquals(0, told(rider).size());
    }

    @Test
    void mountsAreSavedAndLoadedBackWithTheirLimit() throws Exception {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = buyer();
        Mount_Configuration mount = mountOf(rider);
        // With no limit permission a player with one mount is at the limit, and numounts.limit.3
        // lifts it.
        assertTrue(host.plugin.getMountManager().playerAtMountLimit(rider.getUniqueId()));
        rider.setPermission("numounts.limit.3", true);
        assertFalse(host.plugin.getMountManager().playerAtMountLimit(rider.getUniqueId()));
        // A 37-slot inventory with a saddle, a location and a flag are saved under key "1" by the
        // save at tick 500.
        mount.mountInventory = new ItemStack[37];
        mount.mountInventory[0] = new ItemStack(Material.SADDLE);
        mount.lastLocation = host.server.at(7, 64, -3);
        mount.mountFlags.add(StatusFlag.Flags_Denydespawn);
        File saved = new File(folder, "NuUltimateMounts/MountStorage/" + rider.getUniqueId());
        host.server.tick(500);
        assertEquals("brownhorse", YamlConfiguration.loadConfiguration(saved).getString("1.mountname"));

        host.server.shutdown();
        host = new MountsServer(folder);
        rider = host.player("Rider", "numounts.use");
        rider.chat("/um");
        host.server.tick(3);
        assertEquals("Brown Horse", menu(rider).get(0));
        Mount_Configuration loaded = mountOf(rider);
        assertEquals(Material.SADDLE, loaded.mountInventory[0].getType());
        assertEquals(host.server.at(7, 64, -3), loaded.lastLocation);
        // After the restart the loaded mount also has Death_Respawn, although only
        // Flags_Denydespawn was added.
        assertTrue(loaded.mountFlags.contains(StatusFlag.Flags_Denydespawn) && loaded.mountFlags.contains(StatusFlag.Death_Respawn));
    }

    @Test
    void mountsThatCannotBeWrittenStayInMemoryForTheNextSave() throws Exception {
        host = new MountsServer(folder, "Vault");
        CraftPlayer rider = buyer();
        File saved = new File(folder, "NuUltimateMounts/MountStorage/" + rider.getUniqueId());
        // A directory at the storage file's path makes the save fail, so the list of one mount
        // stays in memory.
        new File(saved, "in-the-way").mkdirs();
        host.server.tick(500);
        assertEquals(1, host.plugin.getMountManager().mountStorage.get(rider.getUniqueId()).size());
        new File(saved, "in-the-way").delete();
        saved.delete();
        // With the obstacle gone, the next save writes the mount kept in memory.
        host.server.tick(1000);
        assertEquals("brownhorse", YamlConfiguration.loadConfiguration(saved).getString("1.mountname"));
    }

    @Test
    void offlineMessagesArriveAfterTheNextJoinAcrossARestart() throws Exception {
        host = new MountsServer(folder);
        CraftPlayer rider = host.player("Rider");
        host.server.removePlayer(rider);
        // The message is queued while the player is offline and is on disk in MessageStorage after
        // shutdown.
        host.plugin.getOfflineManager().sendOfflineMessage(rider.getUniqueId(), "&aYour horse was sold.");
        host.server.shutdown();
        assertTrue(new File(folder, "NuUltimateMounts/MessageStorage/" + rider.getUniqueId()).exists());

        host = new MountsServer(folder);
        rider = host.player("Rider");
        host.server.tick(99);
        // Delivery comes 100 ticks after joining: nothing at tick 99, the message at tick 100,
        // with its & colour code stripped by told.
        assertEquals(0, rider.getMessages().size());
        host.server.tick(1);
        assertEquals(Arrays.asList("Your horse was sold."), told(rider));

        host.server.removePlayer(rider);
        host.plugin.getOfflineManager().sendOfflineMessage(rider.getUniqueId(), "&aYour mule was sold.");
        host.server.tick(1500);
        // The first rejoin gets the queued message and the second gets nothing, so each message is
        // delivered once.
        for (String expected : new String[] {"Your mule was sold.", null}) {
            rider = host.player("Rider");
            host.server.tick(100);
            assertEquals(expected == null ? Arrays.asList() : Arrays.asList(expected), told(rider));
            host.server.removePlayer(rider);
        }
    }
}
