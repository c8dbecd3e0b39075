package net.drarilin.NuttyWorks.WanderingNPC;

import java.util.ArrayList;
import java.util.List;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;

/**
 * The wandering settings of one NPC, edited by the wanderingnpc command and saved with the NPC.
 */
public class WanderingNPC_Trait extends Trait {
    // Where MaxDistanceFromCenter is measured from; null means the NPC may wander anywhere.
    @Persist
    public Location Center = null;
    @Persist
    public int MaxDistanceFromCenter = 20;
    // How far from where it stands the next spot may be.
    @Persist
    public int PathFindingDistance = 10;
    // How many blocks higher or lower the next spot may be.
    @Persist
    public int ClimbingDistance = 1;
    @Persist
    public boolean UsePathHistory = false;
    @Persist
    public int PathHistoryLimit = 5;
    // 0 means the NPC never pauses for players.
    @Persist
    public int PausePlayerClose = 0;
    // Material names of the surfaces the NPC may walk to; empty means any.
    @Persist
    public List<String> AllowedBlockTypes = new ArrayList<String>();
    // Seconds to wait after each walk, chosen at random between the two.
    @Persist
    public int minWait = 2;
    @Persist
    public int maxWait = 10;

    // The last spots walked to, newest last.
    public List<Location> PathHistory = new ArrayList<Location>();

    public WanderingNPC_Trait() {
        super("wanderingnpc");
    }
}
