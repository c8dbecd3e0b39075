// Stand-in for LeaderHeads' API: sorts a leaderboard's entries by value, highest first.
package me.robin.leaderheads.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LeaderHeadsAPI {
    private LeaderHeadsAPI() {
    }

    public static List<Map.Entry<?, Double>> sortMap(Map<?, Double> map) {
        List<Map.Entry<?, Double>> entries = new ArrayList<>();
        for (Map.Entry<?, Double> entry : map.entrySet()) {
            entries.add(entry);
        }
        entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return entries;
    }
}
