// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public class Item extends Entity {
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(location, EntityType.ITEM);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
}
