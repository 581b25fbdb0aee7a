// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private boolean cancelled;

    /** First run delay ticks on (0 meaning the next tick), then every period ticks until cancelled. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().scheduleTimer(this, delay, period);
        return this;
    }

    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void cancel() { cancelled = true; }
}
