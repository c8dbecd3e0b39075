/*
 * Quest condition "np-seclastescape" that counts the whole seconds between the player manager's
 * last-escape time and now. It passes when that count is strictly greater or strictly less than
 * the configured seconds, depending on the operator. The threshold and operator fill placeholders
 * in the display and error texts on each call and are edited through two chest fields named after
 * the Java fields. The two constructors set different template texts; the no-argument one starts
 * from 0 seconds and ">".
 */
package net.drarilin.nuttyworks.npc_police.zquest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import me.Zindev.zquest.Gerekli;
import me.Zindev.zquest.chestlib.ChestField;
import me.Zindev.zquest.objects.QuestCondition;
import me.Zindev.zquest.objects.extension.QuestConditionMark;

import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@QuestConditionMark(conditionID="np-seclastescape")
public class Condition_SecondsSinceLastEscape extends QuestCondition {
	private static final long serialVersionUID = 1L;
	/**
	 * Threshold in seconds, compared against a long after unboxing, so a null setting makes check
	 * throw.
	 */
	private Integer seconds;
	/**
	 * ">" in any case selects greater-than; any other string selects less-than.
	 */
	private String operator;

	public Condition_SecondsSinceLastEscape() {
		super();
		
		setVariables(new String[2]);
		setVariable("<seconds>","condition amount",0);
		setVariable("<operator>","math operator",1);
		
		seconds = 0;
		operator = ">";

		setDisplayName("Your bounty must be <operator> to <seconds>");
		setErrMessage("&eYour bounty is not <operator> to <seconds>");
	}

	public Condition_SecondsSinceLastEscape(Integer seconds) {
		super();
		setVariables(new String[2]);
		setVariable("<seconds>","condition amount",0);
		setVariable("<operator>","math operator",1);
		
		this.seconds = seconds;	
		operator = ">";

		// These templates differ from the ones the no-argument constructor sets.
		setDisplayName("Number of seconds since escaped is <operator> <seconds>");
		setErrMessage("&eYou have not been escaped for <operator> <seconds>");
	}

	public String getDisplayName(){
		return super.getDisplayName().replaceAll("<seconds>", String.valueOf(seconds)).replaceAll("<operator>", operator);
	}
	
	public String getErrMessage(){
		return super.getErrMessage().replaceAll("<seconds>", String.valueOf(seconds)).replaceAll("<operator>", operator);		
	}

	public ArrayList<String> getWikiDesc() {
		return new ArrayList<>(Arrays.asList(new String[] {"Validate the players current",
				"seconds with given operations."}));
	}

	public boolean check(Player player) {
		PlayerManager plrManager = Managers.getPlayerManager(player);
		// Integer division drops the remainder of the millisecond difference, so 1999 ms counts as
		// 1 second. A last-escape time later than now gives a negative count, which passes "<" for
		// any threshold of 0 or more.
		long difference = (new Date().getTime() - plrManager.getLastEscape().getTime()) / 1000;

		// With a threshold of 30, a count of 31 passes ">" and a count of 30 fails both branches.
		if (this.operator.equalsIgnoreCase(">")) {
			if (difference > this.seconds){
				return true;
			} else {
				return false;
			}
		} else {
			if (difference < this.seconds){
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
		return Material.GOLD_NUGGET;
	}

	@Override
	public String buildString() {
		// Summary in the form (amount:30,Operator:<).
		return "(amount:" + seconds + ",Operator:"+ operator + ")";
	}

	public ArrayList<Object> getFields() {
		return QuestCondition.getFields(new ArrayList<>(Arrays.asList(new ChestField[] {
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.COMPASS), "&4&lRequired bounty",
						new ArrayList<>(Arrays.asList(new String[] { "&cHow many seconds is needed to", "&csatisfy this condition ?",
								"&4&lCurrently:&c<value>" })),
						(short) 0), null, null, "seconds", "&cRequired seconds", 0, 999999),
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.REDSTONE_COMPARATOR), "&4&lMath Operator",
						new ArrayList<>(Arrays.asList(new String[] { "&cMath operator used", "&c to satisfy this condition ?",
								"&4&lCurrently:&c<value>" })),
						(short) 0), null, null, "operator", "&cOperator", 0, 0,new ArrayList<>(Arrays.asList(new String[] {"<",">"})))
		})));
	}

	public Integer getSeconds() {
		return seconds;
	}

	public void setSeconds(Integer seconds) {
		this.seconds = seconds;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}	
}
