// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.potion;

public enum PotionEffectType { STRENGTH, SPEED, REGENERATION, HASTE, LUCK, NIGHT_VISION, ABSORPTION }
