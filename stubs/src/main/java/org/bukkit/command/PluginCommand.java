// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.command;

/** A command declared in plugin.yml, run by the executor the plugin sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
