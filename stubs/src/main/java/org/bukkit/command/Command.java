// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.command;

public abstract class Command {
    /** Runs the command for the sender; the result is what its executor answered. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
