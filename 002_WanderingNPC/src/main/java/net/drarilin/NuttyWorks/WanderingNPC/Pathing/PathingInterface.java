/*
 * Receives a path search's result: either no path, or an NPC id with its tile list.
 */
package net.drarilin.NuttyWorks.WanderingNPC.Pathing;

import java.util.ArrayList;

public interface PathingInterface {
	public void NoPathFound();
	public void PathFound(int npcId, ArrayList<Tiles> tiles);
}
