// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.event;

public abstract class Event {
}
