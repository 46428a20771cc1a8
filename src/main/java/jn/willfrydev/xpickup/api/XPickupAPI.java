package jn.willfrydev.xpickup.api;

import java.util.Collection;

import jn.willfrydev.xpickup.XPickup;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** XPickup's API for other plug-ins: hands their items and block breaks to the pickup listener. */
public class XPickupAPI {

    private final XPickup plugin;

    public XPickupAPI(XPickup plugin) {
        this.plugin = plugin;
    }

    /** Puts the items into the player's inventory as a pickup would; true when any went in. */
    public boolean handleItemCollection(Player player, Collection<ItemStack> items, Location location) {
        return plugin.getPickupListener().handleItemCollection(player, items, location);
    }

    /** Gives the player the drops of the block; cancelEvent runs when the block's own drops must not fall. */
    public void handleBlockBreak(Player player, Block block, Runnable cancelEvent) {
        plugin.getPickupListener().handleBlockBreak(player, block, cancelEvent);
    }
}
