/*
 * Declares six custom WorldGuard region flags, registers them through WGCustomFlags one tick after
 * construction, and answers per-location questions from them. getCurrentRegion picks the innermost
 * region at a location, and the allowed checks and getPackageName read flags on that region. A
 * flag that is unset counts as allowed; only DENY forbids. Both plugin handles are fetched from
 * the plugin manager when an instance is built, so those plugins must already be loaded by then.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.WorldGuard;

import com.mewin.WGCustomFlags.WGCustomFlagsPlugin;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.LinkedList;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class WGTools {

    // Custom World Guard Flags
    public static StringFlag wgf_denyTame = new StringFlag("um-denytame");
    public static StringFlag wgf_mountPackage = new StringFlag("um-mountpkg");
    public static StateFlag wgf_SellAnywhere = new StateFlag("um-sellanywhere", true);
    public static StateFlag wgf_Inventory = new StateFlag("um-inv", false);
    public static StateFlag wgf_Ride = new StateFlag("um-ride", false);
    public static StateFlag wgf_Summon = new StateFlag("um-summon", false);

    /**
     * The cast runs at construction, so each new instance looks the plugins up again.
     */
    private WGCustomFlagsPlugin wgCustomFlags = (WGCustomFlagsPlugin) NuUltimateMounts.Instance.getServer()
            .getPluginManager().getPlugin("WGCustomFlags");
    private WorldGuardPlugin worldGuard = (WorldGuardPlugin) NuUltimateMounts.Instance.getServer().getPluginManager()
            .getPlugin("WorldGuard");

    public WGTools() {

        // Delayed call to injectFlags(), run by the scheduler on the next server tick.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new BukkitRunnable() {
            @Override
            public void run() {
                injectFlags();
            }
        });
    }

    public void injectFlags() {
        // Register the custom flags with WGCustomFlags.
        NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.wgcustomflags_start);
        wgCustomFlags.addCustomFlag(wgf_denyTame);
        wgCustomFlags.addCustomFlag(wgf_mountPackage);
        wgCustomFlags.addCustomFlag(wgf_SellAnywhere);
        wgCustomFlags.addCustomFlag(wgf_Ride);
        wgCustomFlags.addCustomFlag(wgf_Summon);
        wgCustomFlags.addCustomFlag(wgf_Inventory);
        NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.wgcustomflags_end);
    }

    /**
     * Parent ids are collected and removed so only the innermost region remains. Example: a point
     * in "town", whose parent is "kingdom", gets both in the set; "kingdom" goes into parentNames
     * and is removed, leaving "town". The whole parent chain is walked, so grandparents are
     * removed too. With overlapping unrelated regions the first in iteration order wins, and null
     * comes back when no region applies.
     */
    public String getCurrentRegion(Location location) {

        RegionManager regionManager = worldGuard.getRegionManager(location.getWorld());
        ApplicableRegionSet set = regionManager.getApplicableRegions(location);

        LinkedList<String> parentNames = new LinkedList<String>();
        LinkedList<String> regions = new LinkedList<String>();
        for (ProtectedRegion region : set) {
            final String id = region.getId();

            regions.add(id);

            ProtectedRegion parent = region.getParent();
            while (parent != null) {
                parentNames.add(parent.getId());
                parent = parent.getParent();
            }
        }

        for (String name : parentNames) {
            // Each region id is present once, so removing an id that appears several times in
            // parentNames, or one not in the list, changes nothing further.
            regions.remove(name);
        }

        if (regions.size() > 0)
            return regions.getFirst();
        else
            return null;
    }

    /**
     * Returns the region's package flag value, or an empty string when there is no region or the
     * flag is unset.
     */
    public String getPackageName(Location location) {

        String currentRegion = getCurrentRegion(location);

        if (currentRegion == null || currentRegion.trim() == "")
            return "";
        else {
            NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug,
                    "Region Package: " + currentRegion);
        }

        // The region is looked up again by id from the world's manager for each flag read.
        if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion).getFlag(wgf_mountPackage) == null
                || worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion).getFlag(wgf_mountPackage) == "")
            return "";
        else
            return worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                    .getFlag(wgf_mountPackage);
    }

    /**
     * With no region, only the "__global__" region's flag decides: DENY gives false, ALLOW gives
     * true, unset falls through to true. With a region, only that region's flag is consulted, and
     * DENY alone turns the result false.
     */
    public Boolean allowedToSell(Location location) {

        String currentRegion = getCurrentRegion(location);
        Boolean allowSell = true;
        
        if (currentRegion == null)
        {
            // Globally turned off?
            if (worldGuard.getRegionManager(location.getWorld()).getRegion("__global__")
                    .getFlag(wgf_SellAnywhere) != null) {

                if (worldGuard.getRegionManager(location.getWorld()).getRegion("__global__")
                        .getFlag(wgf_SellAnywhere) == StateFlag.State.DENY)
                    return false;
                else
                    return true;
            }
            
        }
        else
        {
            // The following if is this one's body, so the flag check is skipped when no region
            // with that id is found.
            if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion) != null)
            
            if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                    .getFlag(wgf_SellAnywhere) != null) {
                
                if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                        .getFlag(wgf_SellAnywhere) == StateFlag.State.DENY && allowSell)
                    allowSell = false;
            }
        }
        
        return allowSell;
    }

    /**
     * No region, an unset flag or ALLOW gives true; only DENY on the innermost region gives false.
     */
    public Boolean allowedToSummon(Location location) {

        String currentRegion = getCurrentRegion(location);

        if (currentRegion == null)
            return true;

        if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                .getFlag(wgf_Summon) != null) {

            if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                    .getFlag(wgf_Summon) == StateFlag.State.DENY)
                return false;
            else
                return true;
        } else
            return true;
    }

    /**
     * Same rule as allowedToSummon, applied to the inventory flag.
     */
    public Boolean allowedInvAccess(Location location) {

        String currentRegion = getCurrentRegion(location);

        if (currentRegion == null)
            return true;

        if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                .getFlag(wgf_Inventory) != null) {

            if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                    .getFlag(wgf_Inventory) == StateFlag.State.DENY)
                return false;
            else
                return true;
        } else
            return true;
    }

    /**
     * Same rule as allowedToSummon, applied to the ride flag.
     */
    public Boolean allowedToRide(Location location) {

        String currentRegion = getCurrentRegion(location);

        if (currentRegion == null)
            return true;

        if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                .getFlag(wgf_Ride) != null) {

            if (worldGuard.getRegionManager(location.getWorld()).getRegion(currentRegion)
                    .getFlag(wgf_Ride) == StateFlag.State.DENY)
                return false;
            else
                return true;
        } else
            return true;

    }

    protected boolean isInRegion(Location loc, String region) {
        if (worldGuard != null) {
            // X and Z keep their fractions but Y is the block Y; example: (10.5, 64.7, -3.2)
            // becomes (10.5, 64, -3.2).
            Vector v = new Vector(loc.getX(), loc.getBlockY(), loc.getZ());
            // True when the given id is among all region ids that apply at that point, parents
            // included; false when WorldGuard was not found.
            return worldGuard.getRegionManager(loc.getWorld()).getApplicableRegionsIDs(v).contains(region);
        }
        return false;
    }

}
