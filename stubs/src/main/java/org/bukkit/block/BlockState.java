// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** A snapshot of a block; setBlockData changes only the snapshot until update() writes it back. */
public class BlockState {
    private final Block block;
    private BlockData data;

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    public BlockData getBlockData() { return data.clone(); }

    public void setBlockData(BlockData data) { this.data = data.clone(); }

    public boolean update() {
        block.getWorld().setBlockData(block.getX(), block.getY(), block.getZ(), data);
        return true;
    }
}
