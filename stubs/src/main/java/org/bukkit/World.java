// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/** A world of blocks, all AIR until set, and the entities spawned or dropped in it. */
public class World {
    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    // ── Block data by coordinates, read and written through Block ──
    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(List.of(x, y, z));
        return data == null ? BlockData.of(Material.AIR) : data.clone();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(List.of(x, y, z), data.clone());
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = new Item(location, item);
        entities.add(drop);
        return drop;
    }

    public LivingEntity spawnEntity(Location location, EntityType type) {
        // Of the types here, only the cow grows up.
        LivingEntity entity = type == EntityType.COW
            ? new Ageable(location, type) : new LivingEntity(location, type);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }
}
