/*
 * Quest condition "np-distancetojail" that compares the player manager's distanceToJail value
 * against the square of the configured distance. It passes on strictly greater or strictly less,
 * depending on the operator. Distance and operator start at 0 and ">". They fill placeholders in
 * the display and error texts and are offered for editing as two chest fields named after the Java
 * fields.
 */
package net.drarilin.nuttyworks.npc_police.zquest;

import java.util.ArrayList;
import java.util.Arrays;

import me.Zindev.zquest.Gerekli;
import me.Zindev.zquest.chestlib.ChestField;
import me.Zindev.zquest.objects.QuestCondition;
import me.Zindev.zquest.objects.extension.QuestConditionMark;

import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@QuestConditionMark(conditionID="np-distancetojail")
public class Condition_DistanceToJail extends QuestCondition {
	private static final long serialVersionUID = 1L;
	/**
	 * Squared before comparing in check: a setting of 10 compares distanceToJail against 100. If
	 * it is null, check throws on unboxing.
	 */
	private Integer distance;
	/**
	 * ">" in any case selects greater-than; every other value selects less-than.
	 */
	private String operator;

	public Condition_DistanceToJail() {
		super();
		
		setVariables(new String[2]);
		setVariable("<distance>","Maximum Distance",0);
		setVariable("<operator>","math operator",1);
		
		distance = 0;
		operator = ">";

		setDisplayName("You must be <operator> <distance> blocks to a jail");
		setErrMessage("You are not <operator> than <distance> blocks to a jail");
	}

	/**
	 * Same setup as the no-argument constructor, but with a caller-given distance; the operator
	 * starts as ">".
	 */
	public Condition_DistanceToJail(Integer distance) {
		super();
		
		setVariables(new String[2]);
		setVariable("<distance>","Maximum Distance",0);
		setVariable("<operator>","math operator",1);
		
		this.distance = distance;
		operator = ">";
		
		setDisplayName("You must be <operator> <distance> blocks to a jail");
		setErrMessage("You are not <operator> than <distance> blocks to a jail");
	}

	public String getDisplayName(){
		return super.getDisplayName().replaceAll("<distance>", String.valueOf(distance)).replaceAll("<operator>", operator);
	}
	
	public String getErrMessage(){
		return super.getErrMessage().replaceAll("<distance>", String.valueOf(distance)).replaceAll("<operator>", operator);		
	}

	public ArrayList<String> getWikiDesc() {
		return new ArrayList<>(Arrays.asList(new String[] {"Validate the players current",
				"distance to the closest jail."}));
	}

	public boolean check(Player player) {
		PlayerManager plrManager = Managers.getPlayerManager(player);
		
		if (this.operator.equalsIgnoreCase(">")) {
			// The square is computed in int arithmetic, so settings above 46340 overflow and wrap
			// around. With a setting of 5 and ">", a distanceToJail of 26 passes and 25 fails.
			if (plrManager.distanceToJail() > this.distance * this.distance){
				return true;
			} else {
				return false;
			}
				
		} else {
			// Less-than branch: with a setting of 5, a value of 24 passes and 25 fails.
			if (plrManager.distanceToJail() < this.distance * this.distance){
				return true;
			} else {
				return false;
			}			
		}
	}

	public String getWikiName() {
		return "&3" + getID();
	}

	public Material getWikiMaterial() {
		return Material.IRON_FENCE;
	}

	@Override
	public String buildString() {
		return "(amount:" + distance + ",Operator:"+ operator + ")";
	}

	/**
	 * Operator choices are listed with ">" first, which is the reverse of the other conditions'
	 * order.
	 */
	public ArrayList<Object> getFields() {
		return QuestCondition.getFields(new ArrayList<>(Arrays.asList(new ChestField[] {
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.DIAMOND), "Minimum Distance",
						new ArrayList<>(Arrays.asList(new String[] { "The distance the player needs", "to be from a jail",
								"Currently: <value>" })),
						(short) 0), null, null, "distance", "&cRequired bounty", 0, 999999),
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.REDSTONE_COMPARATOR), "&4&lMath Operator",
						new ArrayList<>(Arrays.asList(new String[] { "&cMath operator used", "&c to satisfy this condition ?",
								"&4&lCurrently:&c<value>" })),
						(short) 0), null, null, "operator", "&cOperator", 0, 0,new ArrayList<>(Arrays.asList(new String[] {">","<"})))
		})));
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}	
}
