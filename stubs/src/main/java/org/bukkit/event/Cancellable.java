// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
