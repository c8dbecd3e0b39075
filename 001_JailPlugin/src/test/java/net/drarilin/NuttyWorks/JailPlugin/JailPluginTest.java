/*
 * Integration tests for the jail record store against a live database. Each test drops the
 * test_Players table through its own JDBC connection. It then writes a config.yml with table
 * prefix test_ into a temporary server folder and loads JailPlugin, whose enabling creates the
 * table again. Results are checked through plugin.dataManager and by direct SQL through query(),
 * and connections() counts sessions to see the plugin's connection close or come back.
 */
package net.drarilin.NuttyWorks.JailPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.robin.leaderheads.objects.LeaderHeadsUUID;

/** Runs against the local MariaDB that .ci/mariadb brings up, in its own table. */
class JailPluginTest {
    /**
     * Same database and account as the config written in start(), so the test sees the plugin's
     * table and sessions.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/jailplugin";
    @TempDir
    File folder;
    CraftServer server;
    JailPlugin plugin;
    /**
     * The test's own session; connections() counts it alongside the plugin's.
     */
    Connection sql;

    @BeforeEach
    void start() throws Exception {
        sql = DriverManager.getConnection(URL, "jailplugin", "jailplugin");
        // Dropped before the plugin loads, so every test starts from an empty table that enabling
        // creates again.
        query("DROP TABLE IF EXISTS test_Players");
        new File(folder, "JailPlugin").mkdirs();
        // The prefix test_ makes the plugin's table test_Players, the name checked below.
        String config = "database: {host: 127.0.0.1, port: 3306, name: jailplugin, login: jailplugin, "
                + "password: jailplugin, table_prefix: test_}\n";
        Files.write(new File(folder, "JailPlugin/config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        server = new CraftServer(folder);
        server.addWorld("world");
        plugin = (JailPlugin) server.loadPlugin("JailPlugin");
    }

    @AfterEach
    void stop() throws SQLException {
        server.shutdown();
        sql.close();
    }

    /**
     * Returns column 1 of every row as text, or an empty list for statements such as DROP or KILL
     * that give no result set.
     */
    List<String> query(String text) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement statement = sql.createStatement()) {
            if (statement.execute(text)) {
                ResultSet results = statement.getResultSet();
                while (results.next()) {
                    rows.add(results.getString(1));
                }
            }
        }
        return rows;
    }

    /**
     * Counts sessions logged in as jailplugin, the test's own one included.
     */
    int connections() throws SQLException {
        return Integer.parseInt(query("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER='jailplugin'").get(0));
    }

    @Test
    void enablingCreatesTheTableAndDisablingClosesTheConnection() throws Exception {
        assertEquals(Arrays.asList("test_Players"), query("SHOW TABLES LIKE 'test_Players'"));
        // After shutdown disables the plugin, exactly one session fewer is expected; the loop
        // polls up to 50 times 100 ms apart, about five seconds in all.
        int open = connections();
        server.shutdown();
        // MariaDB ends the server side of a closed connection a moment after the client closes it.
        for (int wait = 0; wait < 50 && connections() != open - 1; wait++) {
            Thread.sleep(100);
        }
        assertEquals(open - 1, connections());
    }

    @Test
    void aNewPlayerGetsADefaultRecordThatReadsBack() throws SQLException {
        CraftPlayer player = server.addPlayer("Newcomer");
        // No row yet: the PlayerJailData constructor on the next line is what creates the default
        // record.
        assertNull(plugin.dataManager.getUserData(player));
        new PlayerJailData(player);
        PlayerJailData read = plugin.dataManager.getUserData(player);
        assertEquals(PlayerJailData.en_JailStatus.free, read.currentStatus);
        assertEquals(PlayerJailData.en_JailStatus.free, read.priorStatus);
        assertEquals("2000-01-01 01:01:01", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(read.lastArrest));
        // The five counters of a default record add up to zero.
        assertEquals(0, read.bounty + read.totalbounty + read.timesArrested + read.timesEscaped + read.murderCount);
        assertEquals(Arrays.asList("Newcomer"), query("SELECT player_name FROM test_Players"));
    }

    @Test
    void savingUpdatesTheOneRowAndReadsBackTheChanges() throws SQLException {
        CraftPlayer player = server.addPlayer("Outlaw");
        new PlayerJailData(player);
        PlayerJailData data = plugin.dataManager.getUserData(player);
        data.AddToAttacks("Guard");
        // The repeated Guard is kept once: the read-back list at the end holds Guard and Sheriff
        // only.
        data.AddToAttacks("Guard");
        data.AddToAttacks("Sheriff");
        data.AddToMurders("Deputy");
        data.setJailedLocation(server.at(5, 64, -7));
        data.currentStatus = PlayerJailData.en_JailStatus.arrested;
        data.priorStatus = PlayerJailData.en_JailStatus.wanted;
        data.bounty = 40;
        data.timesArrested = 2;
        data.lastArrest = new Date(1700000000000L);
        plugin.dataManager.saveUserData(data);
        // Saving twice must update the existing row rather than insert another, as the count of 1
        // below checks.
        plugin.dataManager.saveUserData(data);

        assertEquals(Arrays.asList("1"), query("SELECT COUNT(*) FROM test_Players"));
        PlayerJailData read = plugin.dataManager.getUserData(player);
        assertEquals(Arrays.asList("Guard", "Sheriff"), read.wantedFor_Attacks);
        assertEquals(Arrays.asList("Deputy"), read.wantedFor_Murder);
        // The cell is stored as an x,y,z,world string of doubles and parses back to the same
        // Location.
        assertEquals("5.0,64.0,-7.0,world", read.jailedCellLocString);
        assertEquals(server.at(5, 64, -7), read.getJailedLocation());
        assertEquals(PlayerJailData.en_JailStatus.arrested, read.currentStatus);
        assertEquals(PlayerJailData.en_JailStatus.wanted, read.priorStatus);
        assertEquals(40, read.bounty);
        assertEquals(2, read.timesArrested);
        assertEquals(1700000000000L, read.lastArrest.getTime());
    }

    @Test
    void aConnectionDroppedByTheServerIsOpenedAgain() throws SQLException {
        CraftPlayer player = server.addPlayer("Sleeper");
        new PlayerJailData(player);
        // Kills the first session other than the test's own, which is the plugin's, so the read
        // below only succeeds if the store reconnects.
        query("KILL " + query("SELECT ID FROM information_schema.PROCESSLIST WHERE USER='jailplugin' AND ID<>CONNECTION_ID()").get(0));
        assertEquals(PlayerJailData.en_JailStatus.free, plugin.dataManager.getUserData(player).currentStatus);
    }

    /**
     * Creates a stored player, rereads it and derives every counter from murders; murders 7 gives
     * 8 escapes, 9 arrests, bounty 70 and total bounty 140, with one date for both last arrest and
     * last escape.
     */
    PlayerJailData record(String name, int murders, Date lastArrest) {
        PlayerJailData data = new PlayerJailData(server.addPlayer(name));
        data = plugin.dataManager.getUserData((CraftPlayer) data.player);
        data.murderCount = murders;
        data.timesEscaped = murders + 1;
        data.timesArrested = murders + 2;
        data.bounty = murders * 10;
        data.totalbounty = murders * 20;
        data.lastArrest = lastArrest;
        data.lastEscape = lastArrest;
        plugin.dataManager.saveUserData(data);
        return data;
    }

    /**
     * Formats each entry as the first 8 characters of its LeaderHeadsUUID key, then =, then the
     * value rounded to a whole number.
     */
    static List<String> names(List<Map.Entry<?, Double>> board) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<?, Double> entry : board) {
            out.add(((LeaderHeadsUUID) entry.getKey()).getUUID().toString().substring(0, 8) + "=" + Math.round(entry.getValue()));
        }
        return out;
    }

    @Test
    void leaderboardsAreSortedCappedAndLeaveOutOldDates() {
        long now = System.currentTimeMillis();
        PlayerJailData low = record("Low", 1, new Date(now - 60 * 60000));
        PlayerJailData high = record("High", 7, new Date(now - 5 * 60000));
        // Old is dated at a fixed time long before now, so the date boards must leave it out.
        PlayerJailData old = record("Old", 3, new Date(1000000000000L));
        String l = low.player.getUniqueId().toString().substring(0, 8);
        String h = high.player.getUniqueId().toString().substring(0, 8);
        String o = old.player.getUniqueId().toString().substring(0, 8);
        // Count boards list the highest first, so High, Old, Low.
        assertEquals(Arrays.asList(h + "=7", o + "=3", l + "=1"), names(plugin.dataManager.getMostMurders()));
        assertEquals(Arrays.asList(h + "=8", o + "=4", l + "=2"), names(plugin.dataManager.getMostEscapes()));
        assertEquals(Arrays.asList(h + "=9", o + "=5", l + "=3"), names(plugin.dataManager.getMostArrests()));
        assertEquals(Arrays.asList(h + "=70", o + "=30", l + "=10"), names(plugin.dataManager.getCurrentBounties()));
        assertEquals(Arrays.asList(h + "=140", o + "=60", l + "=20"), names(plugin.dataManager.getTotalBounties()));
        // Date boards give minutes since the event, newest first: High at 5, Low at 60, and Old
        // missing.
        assertEquals(Arrays.asList(h + "=5", l + "=60"), names(plugin.dataManager.getLastArrests()));
        assertEquals(Arrays.asList(h + "=5", l + "=60"), names(plugin.dataManager.getLastEscapes()));
        // Thirty more records bring the rows to 33 and the recent dates to 32, both above the 30
        // entries a board holds.
        for (int i = 0; i < 30; i++) {
            record("Extra" + i, 0, new Date(now - i * 1000));
        }
        assertEquals(30, plugin.dataManager.getMostMurders().size());
        assertEquals(30, plugin.dataManager.getLastArrests().size());
        // The extras have 0 murders, so High still leads the capped board.
        assertEquals(h + "=7", names(plugin.dataManager.getMostMurders()).get(0));
    }
}
