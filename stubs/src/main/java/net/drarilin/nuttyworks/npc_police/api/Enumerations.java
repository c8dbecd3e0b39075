// Stand-in for NPC Police's API enumerations: the statuses a player's record can hold.
package net.drarilin.nuttyworks.npc_police.api;

public class Enumerations {
    public enum CURRENT_STATUS {
        FREE, WANTED, ARRESTED, JAILED, ESCAPED
    }
}
