/*
 * Quest condition "np-currentstatus" that passes when the player's current status from the player
 * manager, turned to text with toString, equals the configured status name, ignoring case. The
 * status starts as "FREE" and fills the <status> placeholder in the display and error texts on
 * each call. getFields offers it for editing as one chest field whose choices are the names of
 * every CURRENT_STATUS constant.
 */
package net.drarilin.nuttyworks.npc_police.zquest;

import java.util.ArrayList;
import java.util.Arrays;

import me.Zindev.zquest.Gerekli;
import me.Zindev.zquest.chestlib.ChestField;
import me.Zindev.zquest.objects.QuestCondition;
import me.Zindev.zquest.objects.extension.QuestConditionMark;

import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.Enumerations;
import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@QuestConditionMark(conditionID="np-currentstatus")
public class Condition_CurrentStatus extends QuestCondition {
	private static final long serialVersionUID = 1L;
	/**
	 * Status name compared in check. Because the comparison ignores case, "free" matches a status
	 * whose toString is "FREE".
	 */
	private String status;

	public Condition_CurrentStatus() {
		super();
		
		setVariables(new String[2]);
		// Only slot 1 of the two-slot variable array is set; slot 0 stays null.
		setVariable("<status>","Current Status",1);
		
		status = "FREE";

		setDisplayName("Your status must be <status>");
		setErrMessage("Your current status needs to be <status>");
	}

	public String getDisplayName(){
		return super.getDisplayName().replaceAll("<status>", String.valueOf(status));
	}
	
	public String getErrMessage(){
		return super.getErrMessage().replaceAll("<status>", String.valueOf(status));		
	}

	public ArrayList<String> getWikiDesc() {
		return new ArrayList<>(Arrays.asList(new String[] {"Validate the players current",
				"status"}));
	}

	public boolean check(Player player) {
		PlayerManager plrManager = Managers.getPlayerManager(player);
		// A setting that matches no status name can never pass.
		return plrManager.getCurrentStatus().toString().equalsIgnoreCase(status);
	}

	public String getWikiName() {
		return "&3" + getID();
	}

	public Material getWikiMaterial() {
		return Material.GOLD_NUGGET;
	}

	@Override
	public String buildString() {
		return "(Status:" + status + ")";
	}

	public ArrayList<Object> getFields() {
		ArrayList<String> names = new ArrayList<String>();
		// Choices follow the declaration order returned by values(), so a constant added to the
		// enum shows up in the editor without changes here.
		for (Enumerations.CURRENT_STATUS status : Enumerations.CURRENT_STATUS.values()){
			names.add(status.toString());
		}
		
		return QuestCondition.getFields(new ArrayList<>(Arrays.asList(new ChestField[] {
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.LEVER), "Player Status",
						new ArrayList<>(Arrays.asList(new String[] { "Players current status","in the plugin",
								"Currently: <value>" })),
						(short) 0), null, null, "status", "Status", 0, 0,names)
		})));
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}	
}
