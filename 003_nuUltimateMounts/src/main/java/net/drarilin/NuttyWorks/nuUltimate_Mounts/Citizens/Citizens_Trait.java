/*
 * Citizens trait, named numounts, that stores for each NPC the mount package and shop title set
 * through the umnpc command. When a player right-clicks that NPC, it opens the shop menu for that
 * package. Citizens persists both fields together with the NPC.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Citizens;

import java.util.logging.Level;

import net.citizensnpcs.api.event.NPCClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class Citizens_Trait extends Trait {

    @Persist()
    public String packageName;

    @Persist()
    public String shopName;

    public Citizens_Trait() {
        // Must match the name the trait factory registers in Citizens_Plugin.
        super("numounts");
    }

    @EventHandler
    public void click(NPCClickEvent event) {
    }

    @EventHandler
    public void onRightClick(NPCRightClickEvent event) {
        // Right-click events reach every trait's listener, so each trait ignores clicks on NPCs
        // other than its own.
        if (this.npc != event.getNPC()) {
            return;
        }

        Player player = event.getClicker();

        // If they clicked on an NPC without access, let them know.
        if (!player.hasPermission(NuUltimateMounts.Instance.permissionBase + "use")) {
            // Send out the player access has been denied.
            NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINER, "Citizens_Trait.onRightClick()|" + "PlayerNoAccess");
            // A player without the use permission under the plugin's permission base gets the
            // access-denied message and no menu.
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(player, Messages_Manager.Errors.citizens_npc_noaccess, null);
            return;
        }

        // If the NPC's package was never set or is not a configured key, nothing opens; the player
        // gets no message, only a debug log entry.
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(packageName)) {
            // The NPC's package is not configured.
            NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.CONFIG, "Citizens_Trait.onRightClick()|" + "Invalid config package(" + packageName + ")");
            return;
        }

        //Open the GUI
        NuUltimateMounts.Instance.getShopMenus().OpenGui(player, packageName, shopName);
    }
}
