// A stand-in economy for Vault: balances kept in memory, registered by the host part as an economy plug-in
// would; a withdrawal larger than the balance, or a negative amount, leaves the balance as it is.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public synchronized double getBalance(OfflinePlayer player) {
        Double balance = balances.get(player.getUniqueId());
        return balance == null ? 0 : balance;
    }

    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount >= 0 && amount <= balance) {
            balances.put(player.getUniqueId(), balance - amount);
        }
        return new EconomyResponse();
    }

    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount >= 0) {
            balances.put(player.getUniqueId(), getBalance(player) + amount);
        }
        return new EconomyResponse();
    }
}
