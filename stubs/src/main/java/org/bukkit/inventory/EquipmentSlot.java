// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
