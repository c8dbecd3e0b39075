// Stand-in for the Vault plug-in: present by name; economies reach plug-ins through the services manager.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
