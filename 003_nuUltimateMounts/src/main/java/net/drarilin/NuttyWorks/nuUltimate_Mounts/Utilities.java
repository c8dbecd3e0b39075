/*
 * YAML loader that rejects a null file up front and turns any load failure into a null return plus
 * a severe debug message through the plugin's messages manager.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class Utilities {

    public static YamlConfiguration loadConfiguration(File file) {
        // Validate.notNull throws IllegalArgumentException with this message, so a null file is a
        // caller error rather than a null result.
        Validate.notNull(file, "File cannot be null");
 
        YamlConfiguration config = new YamlConfiguration();
 
        try {
            config.load(file);
            return config;
        } catch (FileNotFoundException ex) {
           NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.SEVERE, "Utilities.loadConfiguration()|FileNotFound(" +file.getName()+")");
        } catch (IOException ex) {
           NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.SEVERE, "Utilities.loadConfiguration()|IOException(" +file.getName()+")");
        } catch (InvalidConfigurationException ex) {
           NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.SEVERE, "Utilities.loadConfiguration()|InvalidConfigurationException(" +file.getName()+")|" + ex.getMessage());
        }
 
        // Reached only after a logged failure, so callers must null-check the result;
        // NuUltimateMounts.Instance must be set for that logging to work.
        return null;
    }
}
