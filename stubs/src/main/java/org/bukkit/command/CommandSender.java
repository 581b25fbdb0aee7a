// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
