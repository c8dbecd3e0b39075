/*
 * Stores and reads per-player jail records in a MySQL table named by the configured prefix
 * followed by "Players", and builds ranked lists of players for leaderboards. A single shared
 * connection is opened lazily by openDatabase, which also creates the table when it is missing.
 * Every public read or write first checks that connection with isConnectionOpen, which drops a
 * dead one so that openDatabase can replace it. getUserData and saveUserData map one table row to
 * and from a PlayerJailData object, joining and splitting the wanted lists with "|". The ranking
 * methods each run one ordered query capped at 30 rows and turn the rows into entries keyed by a
 * LeaderHeadsUUID built from the stored player id.
 */
package net.drarilin.NuttyWorks.JailPlugin.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import me.robin.leaderheads.api.LeaderHeadsAPI;
import me.robin.leaderheads.objects.LeaderHeadsUUID;

import net.drarilin.NuttyWorks.JailPlugin.JailPlugin;
import net.drarilin.NuttyWorks.JailPlugin.PlayerJailData;
import net.drarilin.NuttyWorks.Utils.BukkitLocationUtils;

import org.bukkit.entity.Player;

/**
 * Implements dbInterface over one JDBC connection held in dbConnection. A null in that field means
 * "not connected", and every method uses it to decide whether to reconnect or give up.
 */
public class mysql_Interface implements dbInterface {

    //Class variables
    private Connection dbConnection = null;

    //Openes the Mysql Connection if its not already open
    @Override
    public void openDatabase() {
        // Repeated calls reuse the existing connection; a stale connection must first be cleared
        // by unloadDatabase before this can reconnect.
        if (dbConnection == null) {
            Statement sqlStatement = null;

            try {
                dbConnection = DriverManager.getConnection("jdbc:mysql://"
                        + JailPlugin.Instance.getConfig().getString("database.host") + ":"
                        + JailPlugin.Instance.getConfig().getString("database.port") + "/"
                        + JailPlugin.Instance.getConfig().getString("database.name"),
                        JailPlugin.Instance.getConfig().getString("database.login"),
                        JailPlugin.Instance.getConfig().getString("database.password"));

            } catch (SQLException e1) {
                // On failure dbConnection stays null, so callers see no connection and either
                // return null or drop the save.
                e1.printStackTrace();
                return;
            }

            try {
                sqlStatement = this.dbConnection.createStatement();
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Checks whether the table exists; the LIKE pattern is the prefix plus "Players",
                // so prefix "jail_" looks for jail_Players.
                ResultSet results = sqlStatement.executeQuery("SHOW tables Like \'" + JailPlugin.Instance.getConfig().getString("database.table_prefix") + "Players\'");

                // No row back means the table is absent. An existing table is left as it is, so a
                // change to the column list below only takes effect where the table does not exist
                // yet.
                if (results.next() == false) {
                    sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                    // These column names must match the ones used by getUserData and saveUserData;
                    // the two text columns hold names joined with "|".
                    sqlStatement.executeUpdate("Create table "
                            + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                            + "Players (player_id varchar(40),player_name varchar(25), last_warning datetime, last_arrest datetime, "
                            + "last_escape datetime, bounty int, totalbounty int, last_jail_location varchar(100), count_arrested int, count_escaped int, "
                            + "count_murder int, current_status varchar(25), prior_status varchar(25), wanted_attacks text, wanted_murders text)");
                }
                sqlStatement.close();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

        }
    }

    //True while the connection answers; one that the server dropped (idle past its timeout) is closed, to be opened again
    private boolean isConnectionOpen() {
        try {
            // isValid waits up to 5 seconds for the server to answer before reporting the
            // connection as dead.
            if (dbConnection.isValid(5)) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Resets dbConnection to null, so the caller's following openDatabase call builds a fresh
        // connection instead of reusing the dead one.
        unloadDatabase();
        return false;
    }

    //closes the MySQL connection for shutdown
    @Override
    public void unloadDatabase() {
        try {
            // Any exception is ignored, including the one raised when the field is already null,
            // so this can be called when no connection exists.
            this.dbConnection.close();
        } catch (Exception e) {

        }
        // Always cleared, so openDatabase reconnects on its next call.
        this.dbConnection = null;
    }

    //Retieves the players last saved stats from the DB
    @Override
    public PlayerJailData getUserData(Player player) {
        //Lets try and open the MySQL connection .. if needed
        if (dbConnection == null || !isConnectionOpen()) {
            // The null test runs first, so isConnectionOpen is never called on a null field.
            openDatabase();
        }
        // A connection that is still null means the attempt failed, and the method reports no
        // data.
        if (dbConnection == null) {
            return null;
        }

        try {
            Statement sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Looks the player up by their UUID string, the same key that saveUserData writes
                // to player_id.
                ResultSet results = sqlStatement.executeQuery("SELECT "
                        + "last_Warning, last_arrest, last_escape, "
                        + "bounty,totalbounty, last_jail_location, "
                        + "count_arrested, count_escaped, count_murder, "
                        + "current_status,prior_status, wanted_attacks, wanted_murders "
                        + "FROM " + JailPlugin.Instance.getConfig().getString("database.table_prefix") + "Players WHERE player_id='" + player.getUniqueId().toString() + "'");

                // No row means the player was never saved; the null result leaves it to the caller
                // to build fresh data.
                if (results.next() == false) {
                    return null;
                } else {
                    //Populates the Player Data.
                    PlayerJailData plrData = new PlayerJailData();
                    // The Player object is not stored in the table, so it is attached from the
                    // argument.
                    plrData.player = player;
                    plrData.setJailedLocation(BukkitLocationUtils.Parse(results.getString("last_jail_location")));
                    plrData.lastArrest = results.getTimestamp("last_arrest");
                    plrData.lastEscape = results.getTimestamp("last_escape");
                    plrData.lastWarning = results.getTimestamp("last_warning");
                    plrData.bounty = results.getInt("bounty");
                    plrData.totalbounty = results.getInt("totalbounty");
                    plrData.timesArrested = results.getInt("count_arrested");
                    plrData.timesEscaped = results.getInt("count_escaped");
                    plrData.murderCount = results.getInt("count_murder");
                    // valueOf needs the stored text to match an en_JailStatus constant exactly. An
                    // unknown or null value throws, and the catch below turns that into a null
                    // result.
                    plrData.currentStatus = PlayerJailData.en_JailStatus.valueOf(results.getString("current_status"));
                    plrData.priorStatus = PlayerJailData.en_JailStatus.valueOf(results.getString("prior_status"));
                    // split takes a regex, so the bar is escaped; an unescaped "|" would split
                    // between every character. For example, "Alice|Bob" gives [Alice, Bob].
                    plrData.wantedFor_Attacks = new LinkedList<>(Arrays.asList(results.getString("wanted_attacks").split("\\|")));
                    plrData.wantedFor_Murder = new LinkedList<>(Arrays.asList(results.getString("wanted_murders").split("\\|")));
                    // An empty list is saved as an empty string, which splits into one empty name.
                    plrData.wantedFor_Attacks.remove("");
                    plrData.wantedFor_Murder.remove("");
                    return plrData;
                }
            } catch (Exception e) {
                // Any failure while reading or converting the row is printed and reported as null,
                // the same result as a missing row.
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the returns inside the try, and closing the
                // statement also closes its result set.
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Saves the players current data to the DB
    @Override
    public void saveUserData(PlayerJailData playerData) {
        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            // Without a connection the save is dropped with no error raised to the caller.
            return;
        }

        Statement sqlStatement = null;
        ResultSet results = null;
        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Only checks whether a row already exists for this UUID.
                results = sqlStatement.executeQuery("SELECT player_id FROM " + JailPlugin.Instance.getConfig().getString("database.table_prefix") + "Players WHERE player_id='" + playerData.player.getUniqueId().toString() + "'");

                //Insert a new Record.
                if (results.isBeforeFirst() == false) {
                    // isBeforeFirst is false when the result has no rows. In that case a first
                    // save inserts a bare row with only the id and name, and the UPDATE below then
                    // fills every other column, so one UPDATE statement serves both new and
                    // existing players.
                    PreparedStatement preparedStatement = this.dbConnection.prepareStatement("INSERT INTO "
                            + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                            + "Players (Player_id,player_name) Values(?,?)");
                    preparedStatement.setString(1, playerData.player.getUniqueId().toString());
                    preparedStatement.setString(2, playerData.player.getName());
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
                //Update the existing Record 
                PreparedStatement preparedStatement = this.dbConnection.prepareStatement("UPDATE "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix") + "Players "
                        + " SET last_Warning=?,"
                        + " last_arrest=?,"
                        + " last_escape=?,"
                        + " bounty=?,"
                        + " totalbounty=?,"
                        + " last_jail_location=?,"
                        + " count_arrested=?,"
                        + " count_escaped=?,"
                        + " count_murder=?,"
                        + " current_status=?,"
                        + " prior_status=?,"
                        + " wanted_attacks=?,"
                        + " wanted_murders=?,"
                        + " player_name=?"
                        + "WHERE"
                        + " player_id=?");
                // The placeholder numbers follow the order of the SET list, with player_id last at
                // 15, so adding a column means renumbering here. getTime needs each of the three
                // dates to be set; if one is null it throws, the catch prints the error, and the
                // row keeps only what the INSERT wrote.
                preparedStatement.setTimestamp(1, new Timestamp(playerData.lastWarning.getTime()));
                preparedStatement.setTimestamp(2, new Timestamp(playerData.lastArrest.getTime()));
                preparedStatement.setTimestamp(3, new Timestamp(playerData.lastEscape.getTime()));
                preparedStatement.setInt(4, playerData.bounty);
                preparedStatement.setInt(5, playerData.totalbounty);
                // Writes jailedCellLocString into last_jail_location, the column that getUserData
                // reads back through BukkitLocationUtils.Parse.
                preparedStatement.setString(6, playerData.jailedCellLocString);
                preparedStatement.setInt(7, playerData.timesArrested);
                preparedStatement.setInt(8, playerData.timesEscaped);
                preparedStatement.setInt(9, playerData.murderCount);
                // The status is stored by constant name so that getUserData can restore it with
                // valueOf.
                preparedStatement.setString(10, playerData.currentStatus.toString());
                preparedStatement.setString(11, playerData.priorStatus.toString());
                // Logged at Level.ALL, the lowest level value, so java.util.logging only emits
                // this line when the logger's own level is ALL.
                JailPlugin.Instance.getLogger().log(Level.ALL, String.join("|", playerData.wantedFor_Attacks));
                // Joined with "|" to match the split in getUserData, and an empty list becomes an
                // empty string. A name that contains "|" would come back as two names.
                preparedStatement.setString(12, String.join("|", playerData.wantedFor_Attacks));
                preparedStatement.setString(13, String.join("|", playerData.wantedFor_Murder));
                // The name is rewritten on each save, so the stored name follows the player's
                // current one.
                preparedStatement.setString(14, playerData.player.getName());
                preparedStatement.setString(15, playerData.player.getUniqueId().toString());

                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (Exception err) {
                // An error raised after the INSERT leaves the newly inserted bare row in place.
                err.printStackTrace();
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //Gets last 30 players arrested
    @Override
    public List<Map.Entry<?, Double>> getLastArrests() {

        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;
        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // The date filter leaves out rows whose last_arrest is null, because comparing
                // NULL with a date is never true. The query orders newest first and returns at
                // most 30 rows.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,last_arrest FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Where last_arrest > '2010-01-01' Order by last_arrest desc Limit 30");

                // LinkedHashMap keeps the query order, so the most recent arrest stays first in
                // the result.
                LinkedHashMap<LeaderHeadsUUID, Double> returnList = new LinkedHashMap<>();
                Long timeDiff;

                while (results.next()) {
                    // Milliseconds elapsed since the arrest, measured against this machine's
                    // clock.
                    timeDiff = new Date().getTime() - results.getTimestamp("last_arrest").getTime();
                    // Dividing by 60000.0 gives fractional minutes; an arrest 90 seconds ago gives
                    // 90000 / 60000.0 = 1.5.
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), (timeDiff / 60000.0));
                }

                // Copies the map entries into a list, because the interface returns a List of
                // Map.Entry.
                List<Map.Entry<?, Double>> returnEntries = new ArrayList<>();
                for (Map.Entry<?, Double> entry : returnList.entrySet()) {
                    returnEntries.add(entry);
                }
                // An empty table gives an empty list rather than null; null is only returned on a
                // connection or query failure.
                return returnEntries;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Gets the last 30 players to escape from jail
    @Override
    public List<Map.Entry<?, Double>> getLastEscapes() {

        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;
        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Same query shape as getLastArrests, but on last_escape, so rows with no escape
                // are left out.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,last_escape FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Where last_escape > '2010-01-01' Order by last_escape desc Limit 30");

                LinkedHashMap<LeaderHeadsUUID, Double> returnList = new LinkedHashMap<>();
                Long timeDiff;

                while (results.next()) {
                    // Minutes since the escape; an escape two hours ago gives 7200000 / 60000.0 =
                    // 120.0.
                    timeDiff = new Date().getTime() - results.getTimestamp("last_escape").getTime();
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), (timeDiff / 60000.0));
                }

                List<Map.Entry<?, Double>> returnEntries = new ArrayList<>();
                for (Map.Entry<?, Double> entry : returnList.entrySet()) {
                    returnEntries.add(entry);
                }
                return returnEntries;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Gets top 30 players with most murders (Sorted Descending)
    @Override
    public List<Map.Entry<?, Double>> getMostMurders() {

        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;

        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Highest count_murder first, capped at 30. Rows are not filtered, so players with
                // zero murders can fill the list when fewer than 30 players have any.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,count_murder FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Order by count_murder desc Limit 30");

                // HashMap drops the query order, so the entries are reordered by
                // LeaderHeadsAPI.sortMap before they are returned.
                HashMap<LeaderHeadsUUID, Double> returnList = new HashMap<>();

                while (results.next()) {
                    // getDouble widens the int column, so 7 becomes 7.0, and a SQL NULL reads as
                    // 0.0.
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), results.getDouble("count_murder"));
                }
                // The returned order is whatever sortMap yields, not the order of the SQL query.
                return LeaderHeadsAPI.sortMap(returnList);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Gets top 30 players with most count of escapes (Sorted Descending)
    @Override
    public List<Map.Entry<?, Double>> getMostEscapes() {

        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;

        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Same pattern as getMostMurders, ranked by count_escaped, the counter that
                // saveUserData writes from timesEscaped.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,count_escaped FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Order by count_escaped desc Limit 30");

                HashMap<LeaderHeadsUUID, Double> returnList = new HashMap<>();

                while (results.next()) {
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), results.getDouble("count_escaped"));
                }

                return LeaderHeadsAPI.sortMap(returnList);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Gets top 30 players with most count of arrests (Sorted Descending)
    @Override
    public List<Map.Entry<?, Double>> getMostArrests() {

        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;

        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Same pattern again, ranked by count_arrested, which saveUserData writes from
                // timesArrested.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,count_arrested FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Order by count_arrested desc Limit 30");

                HashMap<LeaderHeadsUUID, Double> returnList = new HashMap<>();

                while (results.next()) {
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), results.getDouble("count_arrested"));
                }

                return LeaderHeadsAPI.sortMap(returnList);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Gets top 30 players with most count of current bountes (Sorted Descending)
    @Override
    public List<Map.Entry<?, Double>> getCurrentBounties() {

        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;

        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Ranks by the bounty column, which saveUserData writes from the player's bounty
                // field, the bounty currently on them.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,bounty FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Order by bounty desc Limit 30");

                HashMap<LeaderHeadsUUID, Double> returnList = new HashMap<>();

                while (results.next()) {
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), results.getDouble("bounty"));
                }

                return LeaderHeadsAPI.sortMap(returnList);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //Gets top 30 players with most count of total bountes (Sorted Descending)
    @Override
    public List<Map.Entry<?, Double>> getTotalBounties() {
        //Lets try and open the MySQL connection .. if needed
        if (this.dbConnection == null || !isConnectionOpen()) {
            this.openDatabase();
        }
        if (this.dbConnection == null) {
            return null;
        }

        Statement sqlStatement = null;
        ResultSet results = null;

        try {
            sqlStatement = this.dbConnection.createStatement();
            try {
                sqlStatement.setQueryTimeout(30);  // set timeout to 30 sec
                // Ranks by the separate totalbounty column, which saveUserData writes from the
                // totalbounty field, rather than by the current bounty.
                results = sqlStatement.executeQuery("SELECT player_ID,player_name,totalbounty FROM "
                        + JailPlugin.Instance.getConfig().getString("database.table_prefix")
                        + "Players Order by totalbounty desc Limit 30");

                HashMap<LeaderHeadsUUID, Double> returnList = new HashMap<>();

                while (results.next()) {
                    returnList.put(new LeaderHeadsUUID(UUID.fromString(results.getString("player_ID"))), results.getDouble("totalbounty"));
                }

                // As in the other ranking methods, a failure anywhere in the query or conversion
                // is printed and returns null, while an empty table yields whatever sortMap
                // returns for an empty map.
                return LeaderHeadsAPI.sortMap(returnList);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                sqlStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
