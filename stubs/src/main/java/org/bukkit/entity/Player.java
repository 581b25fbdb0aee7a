// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A player: keeps what it receives, colours stripped, and prints it as "[NAME] text". */
public class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final String name;
    // Derived from the name, so a player who leaves and joins again keeps the same UUID.
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private double health = 20.0;

    public Player(Server server, String name, Location location) {
        super(location, EntityType.PLAYER);
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return server.getPlayer(uuid) == this; }
    public PlayerInventory getInventory() { return inventory; }

    public double getHealth() { return health; }
    /**
     * No range check in this stub, unlike Bukkit, which throws IllegalArgumentException for health
     * outside 0 to the max health.
     */
    public void setHealth(double health) { this.health = health; }
    /**
     * Fixed at 20 here, unlike Bukkit, where it follows the player's max-health attribute.
     */
    public double getMaxHealth() { return 20.0; }

    // ── Potion effects ──
    public boolean addPotionEffect(PotionEffect effect) {
        // Nothing counts durations down in this stub, so effects never wear off as they do in
        // Bukkit.
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    // ── What the player receives ──
    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    public List<String> getMessages() { return messages; }
    public List<String> getActionBars() { return actionBars; }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            actionBars.add(text);
            System.out.println("[" + name + "] (" + type.name().toLowerCase() + ") " + text);
        }
    }
}
