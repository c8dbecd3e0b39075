/*
 * Queues messages for players who are offline, keyed by UUID, and keeps them in one YAML file per
 * player under the "pendingmessages" key. sendOfflineMessage first pulls any saved file into
 * memory and then appends, so disk and memory never hold separate lists for one player. A
 * repeating sync task writes the whole map to disk, and onStop cancels it and writes once more.
 * When a player joins, their saved messages are loaded, sent, and then removed from both memory
 * and disk. onStart must run before onStop so that saveTask holds a real task id.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Offline_Messages {

    public HashMap<UUID, List<String>> messageStorage = new HashMap<UUID, List<String>>();
    
    /**
     * Scheduler id of the repeating save, kept so onStop can cancel it.
     */
    public int saveTask;
    
    public void playerJoined(Player player) {
        NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_debug,"joined " + player.getUniqueId().toString());
        // Loading first means messages that an earlier flush moved to disk are delivered too.
        loadPlayerMessages(player.getUniqueId());
        
        // A missing entry means nothing is pending, since loadPlayerMessages only stores non-empty
        // lists.
        if (messageStorage.containsKey(player.getUniqueId()) == false)
        {
            return;
        }
        else
        {
            for (String message : messageStorage.get(player.getUniqueId())) {
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(player, message);
            }
            
            // Dropping the entry and its saved file here means nothing is sent twice.
            messageStorage.remove(player.getUniqueId());
            new File(NuUltimateMounts.Instance.messagesPath, player.getUniqueId().toString()).delete();
            
        }
        
    }
    
    public void onStart()
    {
        // Setup the saving task. 75 secondish
        saveTask = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(NuUltimateMounts.Instance, new BukkitRunnable() {
            @Override
            public void run() {
                saveAll(true);
            }
            
        }, 1500L, 1500L);
        
    }
    
    public void onStop()
    {
        // Cancelling before the final save stops the repeating task from running again after
        // shutdown has begun.
        Bukkit.getServer().getScheduler().cancelTask(saveTask);
        saveAll(true);
    }
    
    
    /**
     * Writes each in-memory list to its player's file, replacing that file's "pendingmessages"
     * value; entries stay in the map afterwards.
     */
    public void saveAll(Boolean forceUnload) {
                
        Iterator<Map.Entry<UUID, List<String>>> it = messageStorage.entrySet().iterator();
        
        while (it.hasNext()) 
        {
            Map.Entry<UUID, List<String>> pair = it.next();
            
            File messageFile = new File(NuUltimateMounts.Instance.messagesPath, pair.getKey().toString());
            // Loading the existing file keeps any other keys it holds; for a file that does not
            // exist yet this yields an empty configuration.
            FileConfiguration messageConfig = YamlConfiguration.loadConfiguration(messageFile);

            messageConfig.set("pendingmessages", pair.getValue());
            
            try
            {
                messageConfig.save(messageFile);
            }
            catch (IOException e)
            {
                // A failed write is logged and the loop goes on to the remaining players.
                NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_error, "Failed to save pending messages config for user");
            }
            
        }
        
    }

    public void loadPlayerMessages(UUID playerUUID) 
    {
        // Skipped when the player is already in memory, so a newer in-memory list is not replaced
        // by an older saved one.
        if (messageStorage.containsKey(playerUUID) == false)
        {
            
            if (new File(NuUltimateMounts.Instance.messagesPath, playerUUID.toString()).exists())
            {
                File messageFile = new File(NuUltimateMounts.Instance.messagesPath, playerUUID.toString());
                FileConfiguration messageConfig = YamlConfiguration.loadConfiguration(messageFile);    
            
                List<String> pendingMessages = messageConfig.getStringList("pendingmessages");
                
                if (pendingMessages != null)
                {
                    if (pendingMessages.size() > 0)
                        messageStorage.put(playerUUID, pendingMessages);
                }
             
                // The file is deleted even when its list was empty; example: a file holding two
                // messages becomes a map entry of two and disappears until the next saveAll writes
                // it back.
                messageFile.delete();
            }
        }
    }
    
    public void sendOfflineMessage(UUID playerID, String message) 
    {
        // Merging first stops the next flush from overwriting a saved file with a list that holds
        // only this new message.
        loadPlayerMessages(playerID);
        
        if (messageStorage.containsKey(playerID))
        {
            messageStorage.get(playerID).add(message);
        }
        else
        {    
            List<String> messages = new ArrayList<String>();
            messages.add(message);
            
            messageStorage.put(playerID,messages);    
            
        }

    }
    
}
