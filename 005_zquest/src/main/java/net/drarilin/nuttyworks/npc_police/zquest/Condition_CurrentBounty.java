/*
 * Quest condition registered as "np-currentbounty" that passes when the player's current bounty,
 * read from the player manager, is strictly above or strictly below a configured threshold. The
 * threshold and operator live in the fields bounty and operator, which getFields offers as two
 * chest fields of the same names. getDisplayName and getErrMessage fill the <bounty> and
 * <operator> placeholders from those fields on every call, so the shown text follows later setter
 * calls.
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

@QuestConditionMark(conditionID="np-currentbounty")
public class Condition_CurrentBounty extends QuestCondition {
	private static final long serialVersionUID = 1L;
	/**
	 * Threshold compared in check. It is boxed, so a null set through setBounty makes check throw
	 * NullPointerException on unboxing, and the texts then show "null".
	 */
	private Integer bounty;
	/**
	 * Only ">" in any case means greater-than in check; any other string, including "<", means
	 * less-than.
	 */
	private String operator;

	public Condition_CurrentBounty() {
		super();
		
		// Two variable slots: index 0 describes <bounty> and index 1 describes <operator>.
		setVariables(new String[2]);
		setVariable("<bounty>","condition amount",0);
		setVariable("<operator>","math operator",1);
		
		bounty = 0;
		operator = ">";

		setDisplayName("Your bounty must be <operator> to <bounty>");
		setErrMessage("&eYour bounty is not <operator> to <bounty>");
	}

	/**
	 * Same setup as the no-argument constructor, but with a caller-given threshold; the operator
	 * still starts as ">".
	 */
	public Condition_CurrentBounty(Integer bounty) {
		super();
		setVariables(new String[2]);
		setVariable("<bounty>","condition amount",0);
		setVariable("<operator>","math operator",1);
		
		this.bounty = bounty;	
		operator = ">";

		setDisplayName("Your bounty must be <operator> to <bounty>");
		setErrMessage("&eYour bounty is not <operator> to <bounty>");
	}

	public String getDisplayName(){
		// Substitution uses the current field values: a threshold of 50 with "<" turns the
		// template into "Your bounty must be < to 50".
		return super.getDisplayName().replaceAll("<bounty>", String.valueOf(bounty)).replaceAll("<operator>", operator);
	}
	
	public String getErrMessage(){
		return super.getErrMessage().replaceAll("<bounty>", String.valueOf(bounty)).replaceAll("<operator>", operator);		
	}

	public ArrayList<String> getWikiDesc() {
		return new ArrayList<>(Arrays.asList(new String[] {"Validate the players current",
				"bounty with given operations."}));
	}

	public boolean check(Player player) {
		PlayerManager plrManager = Managers.getPlayerManager(player);

		// Only ">" in any case selects greater-than. Every other operator value compares with
		// less-than. Both comparisons are strict: with a threshold of 100,
		// a bounty of 101 passes ">", and 100 fails either way.
		if (this.operator.equalsIgnoreCase(">")) {
			if (plrManager.getCurrentBounty() > this.bounty){
				return true;
			} else {
				return false;
			}
		} else {
			if (plrManager.getCurrentBounty() < this.bounty){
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
		// Summary in the form (amount:50,Operator:<).
		return "(amount:" + bounty + ",Operator:"+ operator + ")";
	}

	public ArrayList<Object> getFields() {
		// The operator field offers only "<" and ">" as choices, and the bounty field is given the
		// numbers 0 and 999999.
		return QuestCondition.getFields(new ArrayList<>(Arrays.asList(new ChestField[] {
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.DIAMOND), "&4&lRequired bounty",
						new ArrayList<>(Arrays.asList(new String[] { "&cHow much bounty is needed to", "&csatisfy this condition ?",
								"&4&lCurrently:&c<value>" })),
						(short) 0), null, null, "bounty", "&cRequired bounty", 0, 999999),
				new ChestField(Gerekli.yapEsya(new ItemStack(Material.REDSTONE_COMPARATOR), "&4&lMath Operator",
						new ArrayList<>(Arrays.asList(new String[] { "&cMath operator used", "&c to satisfy this condition ?",
								"&4&lCurrently:&c<value>" })),
						(short) 0), null, null, "operator", "&cOperator", 0, 0,new ArrayList<>(Arrays.asList(new String[] {"<",">"})))
		})));
	}

	public Integer getBounty() {
		return bounty;
	}

	public void setBounty(Integer bounty) {
		this.bounty = bounty;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}	
}
