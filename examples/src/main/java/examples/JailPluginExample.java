/*
 * Fills JailPlugin records for three players, saves each through the data manager, reads one back
 * and prints every leaderboard. Values derive from the loop index, so each board has a clear
 * order.
 */
package examples;

import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;

import me.robin.leaderheads.objects.LeaderHeadsUUID;
import net.drarilin.NuttyWorks.JailPlugin.JailPlugin;
import net.drarilin.NuttyWorks.JailPlugin.PlayerJailData;

/** JailPlugin on the stand-in server against the local MariaDB (bash .ci/mariadb): records and leaderboards. */
public class JailPluginExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("jailplugin").toFile());
        server.addWorld("world");
        JailPlugin plugin = (JailPlugin) server.loadPlugin("JailPlugin");

        String[] names = {"Alice", "Bob", "Carol"};
        for (int i = 0; i < names.length; i++) {
            CraftPlayer player = server.addPlayer(names[i]);
            new PlayerJailData(player);
            PlayerJailData data = plugin.dataManager.getUserData(player);
            // For i = 0, 1, 2 this gives murders 0, 2, 4; arrests 3, 2, 1; escapes 0, 1, 2; bounty
            // 0, 50, 100; and total bounty 10, 90, 170.
            data.murderCount = i * 2;
            data.timesArrested = 3 - i;
            data.timesEscaped = i;
            data.bounty = 50 * i;
            data.totalbounty = 80 * i + 10;
            // 15, 30 and 45 minutes ago. The long literal keeps the millisecond product in long
            // arithmetic.
            data.lastArrest = new Date(System.currentTimeMillis() - (i + 1) * 15 * 60000L);
            // Only Carol gets an escape time, set to five minutes ago.
            if (i == 2) {
                data.lastEscape = new Date(System.currentTimeMillis() - 5 * 60000L);
            }
            data.AddToAttacks("Guard" + i);
            data.setJailedLocation(server.at(10 * i, 64, 5));
            plugin.dataManager.saveUserData(data);
        }
        // Read back after saving to show what the manager returns for Bob, who was given two
        // arrests and a bounty of 50.
        PlayerJailData bob = plugin.dataManager.getUserData((CraftPlayer) Bukkit.getPlayer("Bob"));
        System.out.println("Bob: status " + bob.currentStatus + ", arrested " + bob.timesArrested + ", bounty "
                + bob.bounty + ", cell " + bob.jailedCellLocString + ", wanted for attacking " + bob.wantedFor_Attacks);
        print("Most murders", plugin.dataManager.getMostMurders());
        print("Most escapes", plugin.dataManager.getMostEscapes());
        print("Most arrests", plugin.dataManager.getMostArrests());
        print("Current bounties", plugin.dataManager.getCurrentBounties());
        print("Total bounties", plugin.dataManager.getTotalBounties());
        print("Last arrests (minutes ago)", plugin.dataManager.getLastArrests());
        print("Last escapes (minutes ago)", plugin.dataManager.getLastEscapes());
        server.shutdown();
    }

    /**
     * Each key is cast to LeaderHeadsUUID to look up the player's name. Values are rounded to
     * whole numbers, so the minutes-ago boards print whole minutes.
     */
    static void print(String title, List<Map.Entry<?, Double>> board) {
        StringBuilder line = new StringBuilder(title + ":");
        for (Map.Entry<?, Double> entry : board) {
            line.append(' ').append(Bukkit.getOfflinePlayer(((LeaderHeadsUUID) entry.getKey()).getUUID()).getName())
                    .append('=').append(Math.round(entry.getValue()));
        }
        System.out.println(line);
    }
}
