// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GREEN('a'), YELLOW('e'), RED('c'), GRAY('7'), DARK_GRAY('8'), LIGHT_PURPLE('d'), BOLD('l');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "§" + code; }

    /** Removes every "§x" pair. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("§.", "");
    }
}
