// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods the plugin manager registers. */
public interface Listener {
}
