// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A view of one position in a world; equal by world and coordinates. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.getBlockData(x, y, z).getMaterial(); }

    public void setType(Material type) { world.setBlockData(x, y, z, BlockData.of(type)); }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public BlockState getState() { return new BlockState(this, world.getBlockData(x, y, z)); }

    /**
     * This stub drops one item of the block's own material; Bukkit drops the block's loot-table
     * items, which can differ from the block itself.
     */
    public boolean breakNaturally() {
        Material type = getType();
        if (type == Material.AIR) return false;
        world.dropItemNaturally(getLocation(), new ItemStack(type));
        setType(Material.AIR);
        return true;
    }

    /** The tool makes no difference to the drops here. */
    public boolean breakNaturally(ItemStack tool) { return breakNaturally(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
}
