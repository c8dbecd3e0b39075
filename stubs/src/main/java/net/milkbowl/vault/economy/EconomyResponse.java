// Stand-in for Vault's EconomyResponse: the answer to a withdrawal or deposit (the parts read nothing of it).
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
