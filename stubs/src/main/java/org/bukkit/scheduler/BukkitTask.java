// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}
