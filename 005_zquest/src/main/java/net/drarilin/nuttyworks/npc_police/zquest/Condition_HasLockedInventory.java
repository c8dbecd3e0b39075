/*
 * Quest condition "np-haslockedinv" with no settings that passes exactly when the player manager
 * reports a locked inventory for the player. Its variable array is empty, its summary string is
 * empty and it offers no chest fields, so its display and error texts stay fixed.
 */
package net.drarilin.nuttyworks.npc_police.zquest;

import java.util.ArrayList;
import java.util.Arrays;

import me.Zindev.zquest.objects.QuestCondition;
import me.Zindev.zquest.objects.extension.QuestConditionMark;

import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;

@QuestConditionMark(conditionID="np-haslockedinv")
public class Condition_HasLockedInventory extends QuestCondition {
	private static final long serialVersionUID = 1L;

	public Condition_HasLockedInventory() {
		super();
		setVariables(new String[0]);
		setDisplayName("Does the player have inventory at a jail");
		setErrMessage("The player does not have inventory at a jail");
	}

	public String getDisplayName(){
		return super.getDisplayName();
	}
	
	public String getErrMessage(){
		return super.getErrMessage();		
	}

	public ArrayList<String> getWikiDesc() {
		return new ArrayList<>(Arrays.asList(new String[] {"Validate if a player has ",
				"inventory at a jail"}));
	}

	public boolean check(Player player) {
		PlayerManager plrManager = Managers.getPlayerManager(player);
		
		// Passes the manager's flag through unchanged.
		if (plrManager.hasLockedInventory())
			return true;
		else
			return false;
	}

	public String getWikiName() {
		return "&3" + getID();
	}

	public Material getWikiMaterial() {
		return Material.CHEST;
	}

	@Override
	public String buildString() {
		return "";
	}

	public ArrayList<Object> getFields() {
		// Empty list, because there is nothing to configure.
		return new ArrayList<>();
	}	
}
