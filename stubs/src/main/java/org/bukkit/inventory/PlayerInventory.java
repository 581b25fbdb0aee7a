// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** 36 slots, slot 0 the main hand, and a separate offhand; an empty hand reads as AIR. */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack offHand;

    /** Puts the item into the first empty slot; a full inventory hands it back under index 0. */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < slots.length; i++) {
            if (isEmpty(slots[i])) {
                slots[i] = item;
                return left;
            }
        }
        left.put(0, item);
        return left;
    }

    public ItemStack[] getContents() { return slots.clone(); }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    public ItemStack getItemInMainHand() { return orAir(slots[0]); }
    public void setItemInMainHand(ItemStack item) { slots[0] = item; }
    public ItemStack getItemInOffHand() { return orAir(offHand); }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    private static boolean isEmpty(ItemStack item) { return item == null || item.getType() == Material.AIR; }

    private static ItemStack orAir(ItemStack item) { return isEmpty(item) ? new ItemStack(Material.AIR) : item; }
}
