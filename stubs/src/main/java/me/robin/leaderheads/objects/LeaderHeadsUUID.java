// Stand-in for LeaderHeads' LeaderHeadsUUID: a leaderboard entry's player, by UUID.
package me.robin.leaderheads.objects;

import java.util.UUID;

public class LeaderHeadsUUID {
    private final UUID uuid;

    public LeaderHeadsUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LeaderHeadsUUID && ((LeaderHeadsUUID) other).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
