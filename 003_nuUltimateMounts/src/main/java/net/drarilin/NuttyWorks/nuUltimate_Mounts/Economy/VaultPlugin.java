package net.drarilin.NuttyWorks.nuUltimate_Mounts.Economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's economy, found through the services manager; vaultEconomy stays null when no economy
 * plugin registered one.
 */
public class VaultPlugin {
    public Economy vaultEconomy = null;

    public VaultPlugin() {
        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            vaultEconomy = economyProvider.getProvider();
        }
    }
}
