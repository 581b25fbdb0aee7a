// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;

    protected BlockData(Material material) { this.material = material; }

    /** Wheat, carrots and potatoes grow through ages 0 to 7, beetroots 0 to 3; others have no age. */
    public static BlockData of(Material material) {
        return switch (material) {
            case WHEAT, CARROTS, POTATOES -> new Ageable(material, 7);
            case BEETROOTS -> new Ageable(material, 3);
            default -> new BlockData(material);
        };
    }

    public Material getMaterial() { return material; }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
