// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent {

    private final Block block;
    private final Player player;
    /**
     * Stored only; a real server drops nothing when false.
     */
    private boolean dropItems = true;

    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlock() {
        return block;
    }

    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }
}
