/*
 * The constructor loads the PluginMetrics config beside the plugin's data folder and, on first
 * run, writes opt-out false, a random guid and a default url. start() schedules an asynchronous
 * repeating task that calls postPlugin(), which posts the guid, version and player count as a form
 * body to the configured url followed by the plugin's name. A failed report is logged at FINE and
 * the next is tried a period later.
 */
package net.drarilin.NuttyWorks.WanderingNPC;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Usage statistics: the plugin's name and version and the online-player count, posted to the URL
 * in PluginMetrics/config.yml every 15 minutes unless that file opts out.
 */
public class MCStatsMetrics {
    /**
     * 15 minutes at 20 ticks per second: 18000 ticks.
     */
    private static final long PING_INTERVAL_TICKS = 15 * 60 * 20;
    private final Plugin plugin;
    private final YamlConfiguration configuration;
    private final File configurationFile;

    public MCStatsMetrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
        // The parent of the data folder is the plugins folder, so this file sits outside the
        // plugin's own folder.
        configurationFile = new File(plugin.getDataFolder().getParentFile(), "PluginMetrics/config.yml");
        configuration = YamlConfiguration.loadConfiguration(configurationFile);
        // Only a file without a guid gets defaults; an existing guid leaves the file, its url and
        // opt-out included, untouched.
        if (!configuration.contains("guid")) {
            configuration.set("opt-out", false);
            configuration.set("guid", UUID.randomUUID().toString());
            configuration.set("url", "http://127.0.0.1:8081/plugin/");
            configuration.save(configurationFile);
        }
    }

    public boolean isOptOut() {
        return configuration.getBoolean("opt-out", false);
    }

    // Starts the repeating report; false when the server owner opted out.
    public boolean start() {
        if (isOptOut())
            return false;
        // A delay of 0 sends the first report at once, then one every period.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
            @Override
            public void run() {
                try {
                    postPlugin();
                } catch (IOException e) {
                    plugin.getLogger().fine("Metrics not sent: " + e.getMessage());
                }
            }
        }, 0, PING_INTERVAL_TICKS);
        return true;
    }

    private void postPlugin() throws IOException {
        String data = "guid=" + encode(configuration.getString("guid"))
                + "&version=" + encode(plugin.getDescription().getVersion())
                + "&players=" + plugin.getServer().getOnlinePlayers().size();
        // The plugin name is appended directly, so the configured url needs its trailing slash.
        URL url = new URL(configuration.getString("url") + encode(plugin.getDescription().getName()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 is thrown, so run() logs it instead of treating the report as
        // sent.
        if (connection.getResponseCode() != 200)
            throw new IOException("Metrics answered " + connection.getResponseCode());
        connection.disconnect();
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
