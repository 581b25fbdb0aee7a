// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private Server server;
    private File dataFolder;
    private Map<String, PluginCommand> commands;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(String name, Server server, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.server = server;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {}
    public void onDisable() {}

    public Logger getLogger() { return Logger.getLogger(name); }
    @Override
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }

    /** Reads a file packed with the plugin, through its class loader; null when there is none. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** A command that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }
}
