/*
 * Main plugin class that wires the mount system together at server start and tears it down at
 * shutdown. onEnable publishes the static Instance, builds the managers and menus, derives the
 * data-folder paths, creates the folders and exports the bundled defaults, loads languages, reads
 * config.yml, probes the optional integrations, registers listeners, starts the mount and
 * offline-message managers and binds the um command. Integrations are exposed as public fields
 * that stay null when the backing plugin, or Vault's economy, is missing. onDisable stops the two
 * managers, lets both menus clean up, then clears Instance.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.BetonQuest.BetonQuest_Plugin;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Citizens.Citizens_Plugin;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Economy.VaultPlugin;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Listeners.Command_Listener;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Listeners.MountInteraction_Listener;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Listeners.PlayerJoinLeave_Listener;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Player_Menu.Player_Menu;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Shop_Menu.Shop_Menu;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Language_Manager;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager.Console_Messages;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Manager;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Offline_Messages;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.WorldGuard.WGTools;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class NuUltimateMounts extends JavaPlugin implements Listener {
    
    // Quick Static Instance to access anything.
    public static NuUltimateMounts Instance;
       
    // Storage Paths
    public File storagePath;
    public File packagesPath;
    public File languagePath;
    public File messagesPath;
    public File loggingPath;
    
    // External Plugin Interaction
    public VaultPlugin vaultPlugin = null;
    /**
     * onEnable assigns each of these only when the matching plugin is found, and the Vault one
     * only when it also exposes an economy; otherwise they keep their null default.
     */
    public WGTools wgPlugin = null;
    public BetonQuest_Plugin bqPlugin = null;
    public Citizens_Plugin citizensPlugin = null;
    
    // Permission Base
    public String permissionBase = "numounts.";

    // Other Settings    
    public String currentLanguage = "en-default";
    /**
     * Package name used when config.yml has no default-package key; it matches the bundled
     * default.yml that getDefaultConfigs exports.
     */
    public String defaultPackage = "default";

    // Debug logging level.
    public Level debugLogLevel = Level.OFF;
    
    /**
     * Default used when config.yml has no save-interval key.
     */
    public int saveInterval = 1000;
    
    // Managers
    private Mount_Manager mountManager;
    private Language_Manager languageManager;
    private Offline_Messages offlineManager;
    private Messages_Manager messagesManager;
            
    // Menu Management
    private Player_Menu playerMenus;
    private Shop_Menu shopMenus;

    // Internal Values/collections
    public HashMap<Player,Entity> LastClicks;

    // Debugged player
    public Player debugPlayer;
    
    // List of what entities can be mounts.
    public List<EntityType> mountEntities;
    
    // On Enable of plugin do stuff.
    @Override
    public void onEnable(){
        // exportConfig and the setup steps below reach the messages manager through Instance, so
        // the instance has to be published before anything else.
        Instance = this;
        
        // Init the managers.
        this.mountManager = new Mount_Manager();
        this.languageManager = new Language_Manager();
        this.offlineManager = new Offline_Messages();
        // Built before getDefaultConfigs runs, because exportConfig logs through it on its first
        // line.
        this.messagesManager = new Messages_Manager();
        
        // Init the Menus
        this.playerMenus = new Player_Menu();
        this.shopMenus = new Shop_Menu();
        
        // Setup our mounts list.
        mountEntities = new ArrayList<>();
        // The list is rebuilt on every enable and holds horse, ocelot and wolf.
        mountEntities.add(EntityType.HORSE);
        
        mountEntities.add(EntityType.OCELOT);
        mountEntities.add(EntityType.WOLF);
        
        // The paths have to be assigned before getDefaultConfigs, which dereferences each of them
        // to create the folders.
        storagePath = new File(getDataFolder(), "/MountStorage/");
        packagesPath = new File(getDataFolder(), "/MountPackages/");
        languagePath = new File(getDataFolder(), "/Languages/");
        
        messagesPath = new File(getDataFolder(), "/MessageStorage/");
        loggingPath = new File(getDataFolder(), "/Logs/");
        
        // Init'ize all the default directory's
        getDefaultConfigs();
        
        // Runs after the folders exist and en-default.yml has been exported, so the bundled
        // language file is normally on disk by now.
        languageManager.loadLanguages();

        // Load default config if not existing.
        getDefaultConfig();

        // Read the settings from the config.
        if (getConfig().contains("language")) currentLanguage = getConfig().getString("language");
        // Level.parse accepts a level name such as FINE or a number and throws
        // IllegalArgumentException for anything else, which would stop the rest of onEnable.
        if (getConfig().contains("debug")) debugLogLevel = Level.parse(getConfig().getString("debug"));
        // contains has already confirmed the key, so the 1000 passed here only applies when the
        // stored value isn't an integer.
        if (getConfig().contains("save-interval")) saveInterval = getConfig().getInt("save-interval", 1000);
        if (getConfig().contains("default-package")) defaultPackage = getConfig().getString("default-package", "default");
        
        // Find and Setup everything for VAULT
        if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
            // Vault is absent, so vaultPlugin keeps its null value.
            Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|VaultNotFound");
            messagesManager.consoleMessage(Console_Messages.vault_notfound);
        }
        else {
            vaultPlugin = new VaultPlugin();
            // A VaultPlugin without an economy provider is discarded, so after onEnable a non-null
            // vaultPlugin was built with an economy.
            if(vaultPlugin.vaultEconomy == null)
            {
                vaultPlugin = null;
                Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|VaultFound_NoEconomyFound");
                messagesManager.consoleMessage(Console_Messages.vault_foundnoeconomy);
            } else {
                messagesManager.consoleMessage(Console_Messages.vault_found);
            }
        }
        
        // Find and SetUp WORLDGUARD interface
        if (getServer().getPluginManager().getPlugin("WorldGuard") == null) {
            Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|WorldGuardNotFound");
            messagesManager.consoleMessage(Console_Messages.worldguard_notfound);            

        } else {
            // WorldGuard alone isn't enough: WGTools is only built when WGCustomFlags is also
            // present; otherwise wgPlugin stays null.
            if (getServer().getPluginManager().getPlugin("WGCustomFlags") == null) {
                Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|WGCustomFlagsNotFound");
                messagesManager.consoleMessage(Console_Messages.wgcustomflags_notfound);                
            } else {
                // Custom flags are mandatory.
                wgPlugin = new WGTools();
                Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|WGCustomFlags_Enabled");
                messagesManager.consoleMessage(Console_Messages.worldguard_found);                
            }
        }
        
        // Find and setup Betonquest stuff.
        if (getServer().getPluginManager().getPlugin("BetonQuest") == null) {
          Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|BetonQuest_NotFound");
          messagesManager.consoleMessage(Console_Messages.betonquest_notfound);                
        } else {
            bqPlugin = new BetonQuest_Plugin();
        
            Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|BetonQuestFound");
            messagesManager.consoleMessage(Console_Messages.betonquest_found);                
        }
        
        // Find and setup Citizens stuff.
        if (getServer().getPluginManager().getPlugin("Citizens") == null) {
          Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|Citizens_NotFound");
          messagesManager.consoleMessage(Console_Messages.citizens_notfound);             
        } else {
            citizensPlugin = new Citizens_Plugin();
        
            Instance.getMessagesManager().debugMessage(Level.CONFIG, "NuUltimateMounts.onEnable()|Citizens_Found");
            messagesManager.consoleMessage(Console_Messages.citizens_found);                
        }
        
        // Setup the tracker of last clicks.
        LastClicks = new HashMap<>();

        
        // The plugin itself, join/leave handling, mount interaction and the player menus are
        // registered only after LastClicks exists and the integrations are resolved.
        Bukkit.getPluginManager().registerEvents(this, this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinLeave_Listener(this), this);
        Bukkit.getPluginManager().registerEvents(new MountInteraction_Listener(), this);
        Bukkit.getPluginManager().registerEvents(this.playerMenus, this);
                
        // Start the mount manager and the offline messages.
        this.mountManager.onStart();
        // The managers start only once the config values, integrations and listeners are in place.
        this.offlineManager.onStart();
        
        // Setup Commands
        getCommand("um").setExecutor(new Command_Listener());
    }    
    
    // On disabling of the plugin do stuff
    @Override
    public void onDisable(){
        // Stop the mount manager and the offline messages.
        this.mountManager.onStop();
        // The managers and menus shut down while Instance is still set, so their shutdown can
        // still reach the plugin through it.
        this.offlineManager.onStop();
        
        getShopMenus().onDisable();
        getPlayerMenus().onDisable();
        
        // Destroy the instance variable.
        Instance = null;
    }
    
    // Setup the defaults for config.
    private void getDefaultConfigs() {
        // If the data folde isn't there, make it.
        if (!getDataFolder().exists()) {
            // mkdirs also creates any missing parent folders.
            this.getDataFolder().mkdirs();
        } 

        // If the languages folder isn't there, make it.
        if (!languagePath.exists()) {
            languagePath.mkdirs();
        }                        

        // If the packages folder isn't there, make it.
        if (!packagesPath.exists()) {
            packagesPath.mkdirs();
        }          
        
        // If the MountStorage folder isn't there, make it.
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }   
        
        // If the messages folder isn't there, make it.
        if (!messagesPath.exists()) {
            messagesPath.mkdirs();
        }   
        
        // If the logs folder isn't there, make it.
        if (!loggingPath.exists()) {
            loggingPath.mkdirs();
        }                
        
        // Only these two bundled files are exported, and each is written only if it is absent.
        exportConfig(packagesPath, "default.yml");
        exportConfig(languagePath, "en-default.yml");        
    }
    
    // Setup the defaults for config.
    private void getDefaultConfig() {
        // saveDefaultConfig writes the bundled config.yml only when none exists, and reloadConfig
        // then re-reads the file so getConfig reflects what is on disk.
        this.saveDefaultConfig();    // Saves the default config if it doesn't exist.
        this.reloadConfig();        // Loads the congfig in.
    }    
      
    // Exporting a default configuration file.
    private void exportConfig(File path, String filename) {
        Instance.getMessagesManager().debugMessage(Level.FINEST, "NuUltimateMounts.exportConfig()|");
        // Export the bundled config only when it isn't there yet, so an admin's edits are kept.
        File fileConfig = new File(path,filename);
        if(!fileConfig.exists()){
            Reader defConfigStream = null;
            try {
                // getResource reads the file of the same name from the plugin jar, and the stream
                // is decoded as UTF-8.
                defConfigStream = new InputStreamReader(this.getResource(filename), "UTF8");
                } 
            catch(UnsupportedEncodingException e1) { 
                Instance.getMessagesManager().debugMessage(Level.SEVERE, "NuUltimateMounts.exportConfig()|FailedToExtractFile("+filename+")");
                messagesManager.logToConsole(" Failed to extract default file (" +filename+")");
                // Returns with no file written, so the next enable attempts the export again.
                return; 
                }
                
            // The resource is parsed into a YamlConfiguration and saved back out, so the file on
            // disk is re-serialised YAML rather than a byte copy.
            FileConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            try {
                defConfig.save(fileConfig);
            } catch (IOException e) {
                // A failed save only prints the stack trace; if no file was left behind, the
                // export is retried on the next enable.
                e.printStackTrace();
            }
        }
    }    
    
    /**
     * These getters return the objects built in onEnable, and each returns null before onEnable
     * has run.
     */
    public Mount_Manager getMountManager()
    {
        return this.mountManager;
    }
    
    public Offline_Messages getOfflineManager(){
        return this.offlineManager;
    }
    
    public Messages_Manager getMessagesManager()
    {
        return this.messagesManager;
    }
    
    public Language_Manager getLanguageManager()
    {
        return this.languageManager;
    }
    
    public Player_Menu getPlayerMenus()
    {
        return this.playerMenus;
    }
    
    public Shop_Menu getShopMenus()
    {
        return this.shopMenus;
    }
}
