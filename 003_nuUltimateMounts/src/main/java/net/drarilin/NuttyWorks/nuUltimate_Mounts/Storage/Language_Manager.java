/*
 * Loads every file ending in ".yml" from the plugin's language folder into languageStorage, keyed
 * by the file name in lower case with ".yml" removed. Each file that fails to load is logged to
 * the console and skipped, and each one that loads is announced, so the map holds only usable
 * configurations.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Utilities;

import org.bukkit.configuration.file.FileConfiguration;

public class Language_Manager {

    public HashMap<String, FileConfiguration> languageStorage = new HashMap<String, FileConfiguration>();

    public void loadLanguages() {

        // Restores the map if it was set to null from outside, since the field is public.
        if (this.languageStorage == null)
            this.languageStorage = new HashMap<String, FileConfiguration>();
        
        // Emptying the map first means a reload drops languages whose files have since been
        // removed.
        this.languageStorage.clear();

        FileFilter ymlFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".yml");
            }
        };

        File[] languageFiles = NuUltimateMounts.Instance.languagePath.listFiles(ymlFilter);

        for (File ymlFile : languageFiles) {

            FileConfiguration oConfig = Utilities.loadConfiguration(ymlFile);

            if (oConfig == null) {
                // Config issues, display a message and skip this file
                NuUltimateMounts.Instance.getMessagesManager().logToConsole("Problem loading language file (" +
                        ymlFile.getName().toLowerCase().replace(".yml", "") + ")");
            } else {
                // Key example: "English.yml" becomes "english"; a later file with the same key
                // replaces the earlier entry.
                languageStorage.put(ymlFile.getName().toLowerCase().replace(".yml", ""), oConfig);
                NuUltimateMounts.Instance.getMessagesManager().consoleMessage(Messages_Manager.Console_Messages.plugin_langloaded,
                        ymlFile.getName().toLowerCase().replace(".yml", ""));
            }

        }

    }

}
