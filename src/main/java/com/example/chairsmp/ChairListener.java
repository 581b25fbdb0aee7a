/*
 * Turns a right-click with a chair item into a timed ability: the item's display name picks a
 * type, some types get a potion effect, and the handlers for block breaking, breeding, combat,
 * kills and eating add the other boosts while that type is active. Two per-player maps carry the
 * shared state: activeChair holds the type only during the active phase, while timerTasks holds
 * the repeating countdown through both the active and cooldown phases. Every ability handler
 * checks both maps, and activation is refused while a task is present. Chair items are also pulled
 * from death drops, given back on respawn, and cannot be thrown.
 */
package com.example.chairsmp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Registered once as a listener; its maps are keyed by player UUID and are read and written only
 * from event handlers and the synchronous countdown task.
 */
public class ChairListener implements Listener {

    // Currently active chair type per player
    private final Map<UUID, String> activeChair = new HashMap<>();
    // Running countdown tasks (present while active or on cooldown)
    private final Map<UUID, BukkitTask> timerTasks = new HashMap<>();
    // Chairs saved for inventory-return-on-death
    private final Map<UUID, List<ItemStack>> deathChairs = new HashMap<>();

    /**
     * Used as the length of both the active phase and the cooldown, and multiplied by 20 in
     * applyChairEffect to give 400-tick potion effects.
     */
    private static final int ABILITY_SECONDS = 20;
    /**
     * Needed to schedule the countdown and to look players up by UUID on each run.
     */
    private final ChairSMP plugin;

    public ChairListener(ChairSMP plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────────────────────────────────────────
    //  CHAIR ACTIVATION  (right-click with chair item)
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks count; left-clicks and physical interactions pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Use the exact hand that triggered the event
        ItemStack item;
        // The item is read from the hand the event reports, so an off-hand chair fires on the
        // off-hand event even when the main hand holds something else; any other hand value
        // returns.
        if (event.getHand() == EquipmentSlot.HAND) {
            item = player.getInventory().getItemInMainHand();
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            item = player.getInventory().getItemInOffHand();
        } else {
            return;
        }

        // Non-chair items return before cancelling, so their normal use is unaffected.
        if (!isChairItem(item)) return;
        event.setCancelled(true); // prevent the default interaction

        // A task entry exists from activation until the cooldown ends, so a second click in either
        // phase only shows this message.
        if (timerTasks.containsKey(uuid)) {
            sendActionBar(player, ChatColor.RED + "Ability already active or on cooldown!");
            return;
        }

        // A chair whose name does not end in " Chair" gives null and is ignored, although its
        // click has already been cancelled.
        String type = getChairType(item);
        if (type == null) return;

        // The type is not checked against the known ones, so an unknown name applies no effect but
        // still starts the countdown.
        activeChair.put(uuid, type);
        applyChairEffect(player, type);

        player.sendMessage(
            ChatColor.GOLD + "✦ " + ChatColor.GREEN + "Activated " +
            ChatColor.YELLOW + "" + ChatColor.BOLD + ChairCommand.cap(type) +
            ChatColor.GREEN + " ability for " + ChatColor.YELLOW + ABILITY_SECONDS + "s" +
            ChatColor.GREEN + "!"
        );

        // The countdown's timerTasks entry is what every ability handler also requires, so the
        // type alone never enables an ability.
        startCountdown(player, type);
    }

    // ──────────────────────────────────────────────────────────
    //  DEATH & RESPAWN  (keep chair in inventory)
    // ──────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // HIGH priority lets this see the drop list after lower-priority handlers have changed it.
        Player player = event.getEntity();
        List<ItemStack> chairs = new ArrayList<>();

        // Remove chair items from drops but remember them
        Iterator<ItemStack> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemStack item = it.next();
            if (isChairItem(item)) {
                // Each chair stack found is cloned before its drop entry is removed, so several
                // chairs are all kept.
                chairs.add(item.clone());
                it.remove(); // don't drop on ground
            }
        }
        // An empty list is never stored, so a respawn after a death without chairs sends no
        // message.
        if (!chairs.isEmpty()) {
            deathChairs.put(player.getUniqueId(), chairs);
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Removing the entry both fetches the chairs and ensures they are given back once per
        // death.
        List<ItemStack> chairs = deathChairs.remove(uuid);
        if (chairs == null) return;
        for (ItemStack chair : chairs) {
            event.getPlayer().getInventory().addItem(chair);
        }
        event.getPlayer().sendMessage(
            ChatColor.GREEN + "✦ Your chair has returned to your inventory."
        );
    }

    // ──────────────────────────────────────────────────────────
    //  ABILITY COUNTDOWN  (active buff → cooldown → ready)
    // ──────────────────────────────────────────────────────────

    private void startCountdown(Player player, String type) {
        // The UUID is captured rather than the Player so each run fetches a current Player object.
        UUID uuid = player.getUniqueId();

        // Scheduled with no delay and a 20-tick period, so it runs about once a second; the two
        // counters below keep the phase between runs.
        BukkitTask task = new BukkitRunnable() {
            // Shown and then decremented each run, so the active bar counts 20 down to 1 and the
            // next run ends the phase.
            int activeLeft   = ABILITY_SECONDS; // green active phase
            // Negative marks the active phase; any value from 0 up means cooldown, so 0 is the
            // last cooldown step, not a sentinel.
            int cooldownLeft = -1;              // -1 = not started yet

            @Override
            public void run() {
                Player p = plugin.getServer().getPlayer(uuid);
                // A player who has logged out has both entries removed, so neither the ability nor
                // the cooldown carries over to the next login.
                if (p == null || !p.isOnline()) {
                    // Player left — clean up
                    activeChair.remove(uuid);
                    timerTasks.remove(uuid);
                    cancel();
                    return;
                }

                // Full timeline: runs 0 to 19 show the active bar, run 20 expires the effect, runs
                // 21 to 40 show cooldown 20 to 1, and run 41 makes the chair ready.
                if (cooldownLeft < 0) {
                    // ── Active phase ──────────────────────────
                    if (activeLeft > 0) {
                        // The bar fill is this counter's share of ABILITY_SECONDS, so it empties
                        // as time runs out.
                        String bar = buildBar(activeLeft, ABILITY_SECONDS,
                                         ChatColor.GREEN);
                        sendActionBar(p,
                            ChatColor.YELLOW + "" + ChatColor.BOLD + ChairCommand.cap(type) +
                            ChatColor.GREEN + "  Active " + bar +
                            ChatColor.GREEN + "  " + activeLeft + "s");
                        activeLeft--;
                    } else {
                        // Active phase over — remove effects, start cooldown
                        removeChairEffect(p, type);
                        // Only activeChair is cleared here; the timerTasks entry stays, so
                        // handlers stop acting while re-activation is still refused during
                        // cooldown.
                        activeChair.remove(uuid);
                        p.sendMessage(
                            ChatColor.RED + "✦ " + ChairCommand.cap(type) +
                            " ability expired!"
                        );
                        // Setting this to 20 sends the next run into the cooldown branch, which
                        // shows 20 first.
                        cooldownLeft = ABILITY_SECONDS;
                    }
                } else {
                    // ── Cooldown phase ────────────────────────
                    if (cooldownLeft > 0) {
                        String bar = buildBar(cooldownLeft, ABILITY_SECONDS,
                                         ChatColor.RED);
                        sendActionBar(p,
                            ChatColor.YELLOW + "" + ChatColor.BOLD + ChairCommand.cap(type) +
                            ChatColor.RED + "  Cooldown " + bar +
                            ChatColor.RED + "  " + cooldownLeft + "s");
                        cooldownLeft--;
                    } else {
                        // Cooldown done
                        clearActionBar(p);
                        // Removing this entry is what lets the player activate again; cancel then
                        // stops further runs.
                        timerTasks.remove(uuid);
                        p.sendMessage(
                            ChatColor.GREEN + "✦ " + ChairCommand.cap(type) +
                            " is ready! Right-click to activate."
                        );
                        cancel();
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // From here until the cooldown ends, this entry marks the player as busy for activation
        // and as eligible for the ability handlers.
        timerTasks.put(uuid, task);
    }

    // ──────────────────────────────────────────────────────────
    //  MINER / LUMBERJACK / BUILDER / FARMER — block breaking
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        String type = activeChair.get(uuid);
        // Both checks are needed because during cooldown the task entry remains while activeChair
        // is already empty.
        if (type == null || !timerTasks.containsKey(uuid)) return;

        Block block = event.getBlock();
        Material mat = block.getType();
        ItemStack tool = player.getInventory().getItemInMainHand();

        switch (type) {
            case "miner":
                // Any material whose name contains PICKAXE qualifies, so every pickaxe tier works.
                if (tool != null && tool.getType().name().contains("PICKAXE")) {
                    // The event still breaks the clicked block itself; break3x3 takes only the 26
                    // blocks around it.
                    break3x3(player, block);
                }
                break;

            case "lumberjack":
                if (tool != null && tool.getType().name().contains("AXE")
                        && (mat.name().contains("LOG") || mat.name().contains("WOOD"))) {
                    // The normal break is cancelled because fellTree breaks the origin block along
                    // with the rest of the tree.
                    event.setCancelled(true);
                    fellTree(block);
                }
                break;

            case "builder":
                // Builder needs no particular tool, though break3x3 still computes drops with
                // whatever the main hand holds.
                if (isStoneType(mat) || mat.name().contains("LOG") || mat.name().contains("PLANK")) {
                    break3x3(player, block);
                }
                break;

            case "farmer":
                // Only these four crops are handled; a fully grown crop is not cancelled and
                // breaks normally.
                if (mat == Material.WHEAT || mat == Material.CARROTS
                        || mat == Material.POTATOES || mat == Material.BEETROOTS) {
                    // The block data is edited on a state snapshot, and update writes it back to
                    // the world.
                    BlockState state = block.getState();
                    if (state.getBlockData() instanceof Ageable ag) {
                        // An unripe crop is not broken but set to its maximum age, so the next
                        // break harvests it; for wheat, age 3 of 7 jumps straight to 7.
                        if (ag.getAge() < ag.getMaximumAge()) {
                            event.setCancelled(true);
                            ag.setAge(ag.getMaximumAge()); // instantly grow the unripe crop
                            state.setBlockData(ag);
                            state.update();
                        }
                    }
                }
                break;
        }
    }

    // ──────────────────────────────────────────────────────────
    //  FARMER — duplicate babies
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        // Breeding caused by anything other than a player is ignored.
        if (!(event.getBreeder() instanceof Player p)) return;
        if (!"farmer".equals(activeChair.get(p.getUniqueId()))) return;
        if (!timerTasks.containsKey(p.getUniqueId())) return;

        // Spawn a second baby next to the first
        LivingEntity baby = event.getEntity();
        // The extra entity is spawned at the same spot and with the same type as the bred one,
        // and made a baby, as spawned animals are grown up.
        if (baby.getWorld().spawnEntity(baby.getLocation(), baby.getType())
                instanceof org.bukkit.entity.Ageable extra) extra.setBaby();
    }

    // ──────────────────────────────────────────────────────────
    //  WARRIOR — bonus damage
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player p)) return;
        if (!"warrior".equals(activeChair.get(p.getUniqueId()))) return;
        if (!timerTasks.containsKey(p.getUniqueId())) return;
        // Scales the event's damage by half again, so 6 becomes 9.
        event.setDamage(event.getDamage() * 1.5);
    }

    // ──────────────────────────────────────────────────────────
    //  WARRIOR / ENCHANTER / MERCHANT — kill rewards
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller is null unless a player killed the entity, so other deaths end here.
        Player player = event.getEntity().getKiller();
        if (player == null) return;
        UUID uuid = player.getUniqueId();
        String type = activeChair.get(uuid);
        if (type == null || !timerTasks.containsKey(uuid)) return;

        switch (type) {
            case "enchanter":
                // Adds 3 to whatever experience the entity would already drop.
                event.setDroppedExp(event.getDroppedExp() + 3);
                break;

            case "warrior":
                // Warrior gets a diamond "soul" drop
                ItemStack soul = new ItemStack(Material.DIAMOND);
                ItemMeta meta  = soul.getItemMeta();
                meta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Chair Soul");
                soul.setItemMeta(meta);
                event.getDrops().add(soul);
                // Small absorption on kill
                player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 200, 0));
                break;

            case "merchant":
                // Merchant doubles loot drops
                int sz = event.getDrops().size();
                // The size is read once before the loop, so only the original drops are copied and
                // not the clones appended; 3 drops become 6.
                for (int i = 0; i < sz; i++) {
                    ItemStack d = event.getDrops().get(i);
                    if (d != null) event.getDrops().add(d.clone());
                }
                break;
        }
    }

    // ──────────────────────────────────────────────────────────
    //  HEALER — extra healing from golden apples
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player p = event.getPlayer();
        if (!"healer".equals(activeChair.get(p.getUniqueId()))) return;
        if (!timerTasks.containsKey(p.getUniqueId())) return;
        if (event.getItem().getType() != Material.GOLDEN_APPLE) return;
        // Adds 4 health, two hearts, on top of the apple's own effects; min keeps the value within
        // the maximum, which setHealth does not accept exceeding.
        p.setHealth(Math.min(p.getMaxHealth(), p.getHealth() + 4.0));
    }

    // ──────────────────────────────────────────────────────────
    //  Drop prevention (chair can't be thrown)
    // ──────────────────────────────────────────────────────────

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Cancelling keeps the chair in the player's inventory.
        if (isChairItem(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(
                ChatColor.RED + "✗ You cannot drop your chair.");
        }
    }

    // ──────────────────────────────────────────────────────────
    //  HELPERS — potion effects
    // ──────────────────────────────────────────────────────────

    private void applyChairEffect(Player p, String type) {
        // 20 seconds times 20 ticks gives 400 ticks, matching the active phase; the two true flags
        // make the effect ambient and show particles.
        int d = ABILITY_SECONDS * 20; // ticks
        switch (type) {
            case "warrior":   p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,        d, 0, true, true)); break;
            case "explorer":  p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,           d, 0, true, true)); break;
            case "healer":    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,    d, 0, true, true)); break;
            case "miner":     p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE,           d, 0, true, true)); break;
            case "fisherman": p.addPotionEffect(new PotionEffect(PotionEffectType.LUCK,            d, 0, true, true)); break;
            case "enchanter": p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION,    d, 0, true, true)); break;
            // lumberjack, builder, farmer, merchant rely on event handlers instead
        }
    }

    private void removeChairEffect(Player p, String type) {
        // Mirrors applyChairEffect; types without a potion effect match no case and nothing is
        // removed.
        switch (type) {
            case "warrior":   p.removePotionEffect(PotionEffectType.STRENGTH);      break;
            case "explorer":  p.removePotionEffect(PotionEffectType.SPEED);         break;
            case "healer":    p.removePotionEffect(PotionEffectType.REGENERATION);  break;
            case "miner":     p.removePotionEffect(PotionEffectType.HASTE);         break;
            case "fisherman": p.removePotionEffect(PotionEffectType.LUCK);          break;
            case "enchanter": p.removePotionEffect(PotionEffectType.NIGHT_VISION);  break;
        }
    }

    // ──────────────────────────────────────────────────────────
    //  HELPERS — item identification
    // ──────────────────────────────────────────────────────────

    private boolean isChairItem(ItemStack item) {
        // A chair is any clock with custom model data 1000; the display name is not checked, so
        // death keeping and drop blocking apply even to chairs with no readable type.
        if (item == null || item.getType() != Material.CLOCK || !item.hasItemMeta()) return false;
        ItemMeta m = item.getItemMeta();
        return m.hasCustomModelData() && m.getCustomModelData() == 1000;
    }

    private String getChairType(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        ItemMeta m = item.getItemMeta();
        if (!m.hasDisplayName()) return null;
        // Colour codes are stripped first, so a coloured "Miner Chair" becomes "miner".
        String n = ChatColor.stripColor(m.getDisplayName());
        return n.endsWith(" Chair") ? n.replace(" Chair", "").toLowerCase() : null;
    }

    // ──────────────────────────────────────────────────────────
    //  HELPERS — terrain abilities
    // ──────────────────────────────────────────────────────────

    private boolean isStoneType(Material m) {
        // Only these five stone kinds count; deepslate and other stones do not.
        return m == Material.STONE || m == Material.COBBLESTONE
            || m == Material.ANDESITE || m == Material.DIORITE || m == Material.GRANITE;
    }

    /** Break the 3×3×3 cube of blocks surrounding the mined block. */
    private void break3x3(Player player, Block center) {
        // The tool is read once and passed to each break so drops follow it.
        ItemStack tool = player.getInventory().getItemInMainHand();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    // The centre block is skipped because the triggering event breaks it.
                    if (x == 0 && y == 0 && z == 0) continue;
                    Block b = center.getWorld().getBlockAt(
                        center.getX() + x, center.getY() + y, center.getZ() + z);
                    // Drops are computed as if mined with the held tool. Unbreakable blocks
                    // such as bedrock have a negative hardness and stay.
                    if (b.getType() != Material.AIR && b.getType().getHardness() >= 0)
                        b.breakNaturally(tool);
                }
    }

    /** BFS flood-fill to break all connected logs; limits to 150 blocks. */
    private void fellTree(Block origin) {
        Set<Block> logs = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        queue.add(origin);

        // The cap is checked before each poll, so at most 150 blocks enter the set even for very
        // large trees.
        while (!queue.isEmpty() && logs.size() < 150) {
            Block cur = queue.poll();
            // add returns false for a block already visited, so a log queued from several
            // neighbours is processed once.
            if (!logs.add(cur)) continue;
            if (!cur.getType().name().contains("LOG")
                    && !cur.getType().name().contains("WOOD")) continue;
            for (BlockFace face : BlockFace.values()) {
                Block neighbour = cur.getRelative(face);
                // BlockFace.values includes diagonal faces besides the six sides, so branches
                // touching only at an edge are reached.
                if (!logs.contains(neighbour)
                        && (neighbour.getType().name().contains("LOG")
                        || neighbour.getType().name().contains("WOOD")))
                    queue.add(neighbour);
            }
        }
        for (Block log : logs) {
            // breakNaturally without a tool gives each log its normal drops.
            log.breakNaturally();
            // Occasional sapling drop
            if (Math.random() < 0.05)
                log.getWorld().dropItemNaturally(log.getLocation(),
                    new ItemStack(Material.OAK_SAPLING));
        }
        // Also break adjacent leaves
        Set<Block> leavesToBreak = new HashSet<>();
        // Only leaves directly touching a felled log are taken, and the set makes a leaf beside
        // two logs break once.
        for (Block log : logs) {
            for (BlockFace face : BlockFace.values()) {
                Block adj = log.getRelative(face);
                if (!logs.contains(adj) && adj.getType().name().contains("LEAVES"))
                    leavesToBreak.add(adj);
            }
        }
        for (Block leaf : leavesToBreak) leaf.breakNaturally();
    }

    // ──────────────────────────────────────────────────────────
    //  HELPERS — action bar
    // ──────────────────────────────────────────────────────────

    private void sendActionBar(Player p, String msg) {
        // The Spigot API sends to the action bar above the hotbar; fromLegacyText turns the
        // ChatColor codes into coloured components.
        p.spigot().sendMessage(
            ChatMessageType.ACTION_BAR,
            TextComponent.fromLegacyText(msg));
    }

    private void clearActionBar(Player p) {
        // Sending an empty message replaces the last bar, clearing it.
        p.spigot().sendMessage(
            ChatMessageType.ACTION_BAR,
            TextComponent.fromLegacyText(""));
    }

    /** Build a 10-char progress bar, e.g. "[████░░░░░░]" */
    private String buildBar(int cur, int max, ChatColor color) {
        // With 13 of 20 the ratio is 6.5, rounded to 7 filled cells; 20 fills all 10, and 1 gives
        // 0.5, which rounds up to 1.
        int filled = (int) Math.round((double) cur / max * 10);
        StringBuilder sb = new StringBuilder(color + "[");
        for (int i = 0; i < 10; i++)
            sb.append(i < filled ? "█" : ChatColor.DARK_GRAY + "░" + color);
        return sb.append(color + "]").toString();
    }
}
