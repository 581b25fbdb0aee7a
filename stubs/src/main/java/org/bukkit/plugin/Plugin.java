// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
}
