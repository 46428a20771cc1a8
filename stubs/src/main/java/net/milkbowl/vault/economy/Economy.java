// Stand-in for Vault's economy API: only what XPickup calls. An economy plug-in provides it on a real server.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {

    boolean has(Player player, double amount);

    void withdrawPlayer(Player player, double amount);
}
