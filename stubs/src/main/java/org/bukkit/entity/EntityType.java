// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.entity;

public enum EntityType { PLAYER, ITEM, COW, ZOMBIE }
