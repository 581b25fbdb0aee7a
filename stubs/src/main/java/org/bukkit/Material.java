// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit;

public enum Material {
    AIR, CLOCK, DIAMOND, GOLDEN_APPLE, OAK_SAPLING,
    WHEAT, CARROTS, POTATOES, BEETROOTS,
    STONE, COBBLESTONE, ANDESITE, DIORITE, GRANITE,
    // Not named by the plugin; tests and tries use them.
    IRON_PICKAXE, IRON_AXE, OAK_LOG, OAK_LEAVES, OAK_PLANKS, DIRT, BREAD,
    // A negative hardness marks a block that can't be broken.
    BEDROCK(-1);

    private final float hardness;

    Material() { this(1); }
    Material(float hardness) { this.hardness = hardness; }

    public float getHardness() { return hardness; }
}
