/*
 * Handles the /chair command for players: "get" hands out a chair of a random type, "reroll"
 * strips every chair from the player's inventory and offhand and gives one of a different type
 * under a per-player five-minute cooldown, and "classes" or "info" print the class list. A chair
 * is a clock with custom model data 1000 and a "<Type> Chair" display name; createChairItem builds
 * it while isChairItem and getChairTypeFromItem read it back, so the three must stay in step.
 * Cooldown timestamps live in an in-memory map keyed by player UUID and are pruned when found
 * expired. Non-player senders get an error, missing or unknown subcommands get help, and onCommand
 * returns true on every path.
 */
package com.example.chairsmp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChairCommand implements CommandExecutor {

    private final ChairSMP plugin;
    /**
     * Time of each player's last successful reroll in epoch milliseconds; an entry is removed only
     * when getRerollCooldown later finds it expired.
     */
    private final Map<UUID, Long> rerollCooldowns = new HashMap<>();

    private static final long REROLL_COOLDOWN_MS = 5 * 60 * 1000L; // 5 minutes

    /**
     * Types are lowercase so that cap() can build display names and getChairTypeFromItem can
     * lowercase them back to the same string, which pool.remove must match exactly.
     */
    static final List<String> VALID_TYPES = Arrays.asList(
            "miner","farmer","lumberjack","warrior","builder",
            "explorer","enchanter","merchant","healer","fisherman");

    public ChairCommand(ChairSMP plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        if (args.length == 0) { sendHelp(player); return true; }

        switch (args[0].toLowerCase()) {
            case "get" -> {
                // Math.random() is in [0,1), so the scaled index runs from 0 to size-1; with ten
                // types, 0.37 gives index 3, "warrior".
                String type = VALID_TYPES.get((int)(Math.random() * VALID_TYPES.size()));
                // A full inventory leaves the chair at the player's feet rather than losing it.
                player.getInventory().addItem(createChairItem(type)).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                player.sendMessage(ChatColor.GOLD + "✦ " + ChatColor.GREEN + "You received a "
                    + ChatColor.YELLOW + ChatColor.BOLD + cap(type) + " Chair"
                    + ChatColor.GREEN + "! Right-click to activate.");
            }
            case "reroll" -> {
                // Remaining cooldown in milliseconds, 0 when the player may reroll.
                long cd = getRerollCooldown(player);
                if (cd > 0) {
                    player.sendMessage(ChatColor.RED + "✗ Reroll on cooldown for "
                        + ChatColor.YELLOW + (cd/1000) + "s" + ChatColor.RED + " more.");
                    return true;
                }

                // --- REMOVE ALL OLD CHAIRS FROM INVENTORY AND OFFHAND ---
                String currentType = removeAllChairsAndGetType(player);

                // Pick new type different from current
                List<String> pool = new ArrayList<>(VALID_TYPES);
                // Dropping the held type makes the new one differ; currentType is null when no
                // chair was found or its name didn't parse, and then every type is eligible, and
                // remove does nothing if the parsed name isn't in the list.
                if (currentType != null && pool.size() > 1) pool.remove(currentType);
                String newType = pool.get((int)(Math.random() * pool.size()));

                // The timer is set only after the cooldown check passes, so a refused reroll does
                // not restart it.
                rerollCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                player.getInventory().addItem(createChairItem(newType)).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                player.sendMessage(ChatColor.GOLD + "✦ " + ChatColor.GREEN
                    + "Rerolled! Old chair removed. You got a "
                    + ChatColor.YELLOW + ChatColor.BOLD + cap(newType) + " Chair" + ChatColor.GREEN + "!");
            }
            case "classes", "info" -> sendClasses(player);
            default -> sendHelp(player);
        }
        return true;
    }

    /** Scans inventory AND offhand, removes ALL chair items, returns the type of the first one found. */
    private String removeAllChairsAndGetType(Player player) {
        String found = null;

        // Main inventory + hotbar
        ItemStack[] contents = player.getInventory().getContents();
        // Every slot holding a chair is cleared by index, so duplicates are all removed, but only
        // the first chair's type is reported.
        for (int i = 0; i < contents.length; i++) {
            if (isChairItem(contents[i])) {
                if (found == null) found = getChairTypeFromItem(contents[i]);
                player.getInventory().setItem(i, null);
            }
        }

        // Offhand
        ItemStack off = player.getInventory().getItemInOffHand();
        if (isChairItem(off)) {
            if (found == null) found = getChairTypeFromItem(off);
            // The offhand is emptied by placing an AIR stack there.
            player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
        }

        return found;
    }

    private boolean isChairItem(ItemStack item) {
        // Identification rests on the clock material plus model data 1000 only; the display name
        // isn't checked, so a renamed chair still counts and is removed.
        if (item == null || item.getType() != Material.CLOCK || !item.hasItemMeta()) return false;
        ItemMeta m = item.getItemMeta();
        return m.hasCustomModelData() && m.getCustomModelData() == 1000;
    }

    private String getChairTypeFromItem(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        ItemMeta m = item.getItemMeta();
        if (!m.hasDisplayName()) return null;
        // Colour codes are stripped first, so the gold "Miner Chair" name becomes plain "Miner
        // Chair" and yields "miner".
        String n = ChatColor.stripColor(m.getDisplayName());
        // replace removes every occurrence of " Chair", not just the trailing one.
        return n.endsWith(" Chair") ? n.replace(" Chair", "").toLowerCase() : null;
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== ChairSMP Commands ===");
        player.sendMessage(ChatColor.YELLOW + "/chair get" + ChatColor.GRAY + " - Get a random chair");
        player.sendMessage(ChatColor.YELLOW + "/chair reroll" + ChatColor.GRAY + " - Swap your chair for a different one (5 min cooldown)");
        player.sendMessage(ChatColor.YELLOW + "/chair classes" + ChatColor.GRAY + " - View all chair classes");
        player.sendMessage(ChatColor.YELLOW + "/chair info" + ChatColor.GRAY + " - View all chair abilities");
    }

    private void sendClasses(Player player) {
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "======= Chair Classes =======");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "⚔ Warrior"      + ChatColor.GRAY + " - Strength I 20s, +50% dmg, Chair Soul on kill, Absorption");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "⛏ Miner"        + ChatColor.GRAY + " - Haste I 20s, 3×3×3 area break with pickaxe");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🌾 Farmer"       + ChatColor.GRAY + " - Instant crop growth, extra baby animals on breed");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🪓 Lumberjack"  + ChatColor.GRAY + " - Fells only the targeted tree in one chop (up to 150 logs)");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🏗 Builder"     + ChatColor.GRAY + " - 3×3×3 area break on stone and wood blocks");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🏃 Explorer"    + ChatColor.GRAY + " - Speed I 20s");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "✨ Enchanter"   + ChatColor.GRAY + " - Night Vision 20s, +3 bonus XP per mob kill");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🏪 Merchant"    + ChatColor.GRAY + " - Doubles all mob drops on kill");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "💚 Healer"      + ChatColor.GRAY + " - Regeneration I 20s, +2 hearts from golden apples");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🎣 Fisherman"   + ChatColor.GRAY + " - Luck I 20s");
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Tip: " + ChatColor.GRAY + "Right-click your chair (main hand or offhand) to activate!");
    }

    public static ItemStack createChairItem(String type) {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        // This name format is what getChairTypeFromItem parses during a reroll; changing it
        // without changing that method loses the old type.
        meta.setDisplayName(ChatColor.GOLD + cap(type) + " Chair");
        meta.setCustomModelData(1000);
        item.setItemMeta(meta);
        return item;
    }

    static String cap(String s) {
        // Only the first character is uppercased, so "lumberjack" becomes "Lumberjack"; null and
        // empty strings come back unchanged.
        return s == null || s.isEmpty() ? s : s.substring(0,1).toUpperCase() + s.substring(1);
    }

    private long getRerollCooldown(Player player) {
        Long last = rerollCooldowns.get(player.getUniqueId());
        if (last == null) return 0L;
        // Example: last reroll at 1,000,000 ms, cooldown 300,000; at 1,200,000 the remainder is
        // 100,000 ms, shown as 100s.
        long rem = last + REROLL_COOLDOWN_MS - System.currentTimeMillis();
        // Expired entries are dropped here, so the map only keeps players still on cooldown or not
        // yet checked again.
        if (rem <= 0) { rerollCooldowns.remove(player.getUniqueId()); return 0L; }
        return rem;
    }
}
