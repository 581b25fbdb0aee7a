/*
 * Runs the ChairSMP plugin end to end on the in-memory Server stub. Before each test a fresh
 * server loads the plugin from the plugin.yml on the test classpath, using a temporary plugins
 * folder, and one player, Steve, joins. Tests then dispatch /chair lines, pass Bukkit events
 * through the plugin manager and advance server ticks, and check inventories, chat and action-bar
 * messages, blocks, entities and logged lines. Durations are counted in ticks at 20 a second, so
 * the 400-tick Speed effect is an ability's 20 seconds.
 */
package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plugin, as the server loads it from plugin.yml and players use it. */
class ChairSMPTest {

    /**
     * Logger.getLogger hands back the one logger kept under a name, so any record logged under
     * "ChairSMP" reaches the handler attached below; the enable test relies on the plugin's
     * messages arriving there.
     */
    private static final Logger LOGGER = Logger.getLogger("ChairSMP");
    /**
     * Shared by every test in the class because the handler is static; start empties it so each
     * test sees only its own lines.
     */
    private static final List<String> LOG = new ArrayList<>();

    static {
        // Attached once, when the class loads: adding it in start would stack one more handler per
        // test and record each message several times.
        LOGGER.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { LOG.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /**
     * JUnit gives each test a new empty directory; the server uses it as its plugins folder, so
     * the plugin's data lands in dir/ChairSMP.
     */
    @TempDir File dir;
    private Server server;
    private World world;
    private Player steve;

    @BeforeEach
    void start() throws Exception {
        // Cleared before the plugin loads, so this test's enable message is kept and those of
        // earlier tests are gone.
        LOG.clear();
        // A new server per test resets the tick counter, scheduled tasks, players and the plugin
        // instance, so nothing the plugin keeps per instance carries over.
        server = new Server(dir);
        server.loadPlugin(getClass().getClassLoader());
        world = server.getWorld("world");
        steve = server.addPlayer("Steve");
    }

    // ──────────────────────────────────────────────────────────
    //  HELPERS
    // ──────────────────────────────────────────────────────────

    private <T extends Event> T fire(T event) {
        // Returns the same event so callers can read what listeners changed, such as the cancelled
        // flag, the damage or the drop list.
        server.getPluginManager().callEvent(event);
        return event;
    }

    private PlayerInteractEvent click(Player p, Action action, EquipmentSlot hand) {
        return fire(new PlayerInteractEvent(p, action, hand));
    }

    /** Puts a chair of the type in the main hand and right-clicks it; the tool, if any, goes in after. */
    private void activate(Player p, String type, Material tool) {
        p.getInventory().setItemInMainHand(ChairCommand.createChairItem(type));
        click(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        if (tool != null) p.getInventory().setItemInMainHand(new ItemStack(tool));
    }

    /**
     * Each tick advances the server's counter by one and runs every timer task due by then; a task
     * scheduled with delay 0 first runs on the next tick.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /**
     * Throws on an empty list, so a check on last also fails when nothing was sent.
     */
    private static String last(List<String> lines) { return lines.get(lines.size() - 1); }

    /**
     * Strips the colour codes, e.g. "§6Miner Chair" gives "Miner Chair".
     */
    private static String name(ItemStack item) { return ChatColor.stripColor(item.getItemMeta().getDisplayName()); }

    /**
     * Any clock counts as a chair here; the custom model data is not checked.
     */
    private static boolean isChair(ItemStack item) { return item != null && item.getType() == Material.CLOCK; }

    /** The 3×3×3 cube around the block, the block itself included. */
    private List<Block> cube(Block center) {
        // 27 blocks, offsets -1 to 1 on each axis.
        List<Block> blocks = new ArrayList<>();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++)
                    blocks.add(world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z));
        return blocks;
    }

    private void fill(Block center, Material type) {
        for (Block b : cube(center)) b.setType(type);
    }

    private long countAir(Block center) {
        return cube(center).stream().filter(b -> b.getType() == Material.AIR).count();
    }

    private long count(EntityType type) {
        return world.getEntities().stream().filter(e -> e.getType() == type).count();
    }

    // ──────────────────────────────────────────────────────────
    //  ENABLE / DISABLE
    // ──────────────────────────────────────────────────────────

    @Test
    void enableExtractsTheResourcePackAndDisableIsLogged() throws Exception {
        assertTrue(LOG.contains("ChairSMP has been enabled!"));
        assertTrue(LOG.stream().noneMatch(line -> line.startsWith("Missing")), LOG.toString());
        // The data folder is the plugins folder plus the name from plugin.yml.
        File data = new File(dir, "ChairSMP");
        // Order matters: the zip check compares lists, so the archive must hold exactly these
        // entries in this order, with no directory entries among them.
        List<String> entries = List.of("pack.mcmeta", "assets/minecraft/models/item/clock.json",
                "assets/minecraft/models/item/chair.json", "assets/minecraft/textures/item/chair.png");
        for (String entry : entries) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("pack/" + entry)) {
                // Each extracted file must match its classpath copy under pack/ byte for byte.
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(data, "resourcepack/" + entry).toPath()));
            }
        }
        try (ZipFile zip = new ZipFile(new File(data, "ChairSMP-resourcepack.zip"))) {
            assertEquals(entries, zip.stream().map(ZipEntry::getName).toList());
        }
        // shutdown calls onDisable on each loaded plugin, and the disable line must be the last
        // one logged.
        server.shutdown();
        assertEquals("ChairSMP has been disabled!", last(LOG));
    }

    // ──────────────────────────────────────────────────────────
    //  /chair
    // ──────────────────────────────────────────────────────────

    @Test
    void consoleIsRefused() {
        List<String> console = new ArrayList<>();
        // A lambda collecting messages serves as the console sender; true only means a command
        // named chair exists, while the refusal shows in the message.
        assertTrue(server.dispatchCommand(console::add, "chair get"));
        assertEquals(List.of(ChatColor.RED + "Only players can use this command."), console);
        assertTrue(Arrays.stream(steve.getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void noOrUnknownArgumentSendsHelp() {
        // The bare command and an unknown argument both get the five-line help; messages are
        // cleared each round so the count covers one command.
        for (String line : List.of("chair", "chair nonsense")) {
            steve.getMessages().clear();
            server.dispatchCommand(steve, line);
            assertEquals(5, steve.getMessages().size());
            assertEquals("=== ChairSMP Commands ===", steve.getMessages().get(0));
        }
    }

    @Test
    void getGivesAChairOfOneOfTheTenTypes() {
        server.dispatchCommand(steve, "chair get");
        ItemStack chair = steve.getInventory().getItem(0);
        assertEquals(Material.CLOCK, chair.getType());
        assertEquals(1000, chair.getItemMeta().getCustomModelData());
        assertTrue(chair.getItemMeta().getDisplayName().startsWith(ChatColor.GOLD.toString()));
        // The type comes from the plain name, e.g. "Miner Chair" becomes "miner".
        String type = name(chair).replace(" Chair", "").toLowerCase();
        assertTrue(ChairCommand.VALID_TYPES.contains(type), type);
        assertEquals("✦ You received a " + name(chair) + "! Right-click to activate.", last(steve.getMessages()));
    }

    @Test
    void rerollSwapsEveryChairForOneOfAnotherTypeThenCoolsDown() {
        // Three chairs, one in the off hand, plus dirt as a non-chair item that must survive.
        steve.getInventory().setItem(2, ChairCommand.createChairItem("miner"));
        steve.getInventory().setItem(5, ChairCommand.createChairItem("farmer"));
        steve.getInventory().setItemInOffHand(ChairCommand.createChairItem("warrior"));
        steve.getInventory().setItem(7, new ItemStack(Material.DIRT));

        server.dispatchCommand(steve, "chair reroll");
        // After the reroll exactly one chair is left in the contents, of a type other than miner,
        // and the off hand is empty.
        List<ItemStack> chairs = Arrays.stream(steve.getInventory().getContents()).filter(ChairSMPTest::isChair).toList();
        assertEquals(1, chairs.size());
        assertNotEquals("Miner Chair", name(chairs.get(0)));
        assertEquals(Material.AIR, steve.getInventory().getItemInOffHand().getType());
        assertEquals(Material.DIRT, steve.getInventory().getItem(7).getType());
        assertTrue(last(steve.getMessages()).startsWith("✦ Rerolled! Old chair removed. You got a "));

        // A second reroll right away must change nothing; the pattern 29\d accepts 290 to 299
        // seconds left.
        ItemStack[] before = steve.getInventory().getContents();
        server.dispatchCommand(steve, "chair reroll");
        assertTrue(last(steve.getMessages()).matches("✗ Reroll on cooldown for 29\\ds more\\."), last(steve.getMessages()));
        assertArrayEquals(before, steve.getInventory().getContents());

        // The new type is random: more players make a reroll back to the old type show.
        for (int i = 0; i < 30; i++) {
            Player p = server.addPlayer("Player" + i);
            p.getInventory().addItem(ChairCommand.createChairItem("miner"));
            server.dispatchCommand(p, "chair reroll");
            assertNotEquals("Miner Chair", name(p.getInventory().getItem(0)));
        }
    }

    @Test
    void classesAndInfoListTheClasses() {
        for (String line : List.of("chair classes", "chair info")) {
            steve.getMessages().clear();
            server.dispatchCommand(steve, line);
            assertEquals(12, steve.getMessages().size());
            assertEquals("======= Chair Classes =======", steve.getMessages().get(0));
        }
    }

    // ──────────────────────────────────────────────────────────
    //  ACTIVATION AND COUNTDOWN
    // ──────────────────────────────────────────────────────────

    @Test
    void rightClickActivatesForTwentySecondsThenCoolsDownForTwenty() {
        steve.getInventory().setItemInMainHand(ChairCommand.createChairItem("explorer"));
        // The click is cancelled and Speed runs 400 ticks, 20 seconds.
        assertTrue(click(steve, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND).isCancelled());
        assertEquals(400, steve.getPotionEffect(PotionEffectType.SPEED).getDuration());
        assertEquals("✦ Activated Explorer ability for 20s!", last(steve.getMessages()));
        // The countdown shows from the first tick: ten full bar cells and 20s.
        ticks(1);
        assertTrue(last(steve.getActionBars()).matches("Explorer  Active \\[█{10}]  20s"), last(steve.getActionBars()));

        // Through tick 400 Speed is still on; on tick 401 the ability ends and Speed is gone.
        ticks(399);
        assertTrue(steve.hasPotionEffect(PotionEffectType.SPEED));
        ticks(1);
        assertFalse(steve.hasPotionEffect(PotionEffectType.SPEED));
        assertEquals("✦ Explorer ability expired!", last(steve.getMessages()));

        // During cooldown the click is still cancelled, but only an action-bar notice comes.
        assertTrue(click(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND).isCancelled());
        assertEquals("Ability already active or on cooldown!", last(steve.getActionBars()));
        // 20 ticks into cooldown the bar is full again and shows 20s; 400 more ticks, 821 in all,
        // bring the ready message.
        ticks(20);
        assertTrue(last(steve.getActionBars()).endsWith("Cooldown [██████████]  20s"), last(steve.getActionBars()));
        ticks(400);
        assertEquals("✦ Explorer is ready! Right-click to activate.", last(steve.getMessages()));
        click(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        assertEquals("✦ Activated Explorer ability for 20s!", last(steve.getMessages()));
    }

    @Test
    void offhandActivatesLeftClickDoesNotAndLeavingClearsTheCountdown() {
        Player alex = server.addPlayer("Alex");
        alex.getInventory().setItemInOffHand(ChairCommand.createChairItem("healer"));
        // A left click with the chair passes through uncancelled and sends nothing.
        assertFalse(click(alex, Action.LEFT_CLICK_AIR, EquipmentSlot.OFF_HAND).isCancelled());
        assertTrue(alex.getMessages().isEmpty());
        click(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        assertTrue(alex.hasPotionEffect(PotionEffectType.REGENERATION));

        // Alex goes offline and one tick runs while he is away; the new Player named Alex, holding
        // a healer chair, must then activate at once.
        server.removePlayer(alex);
        ticks(1);
        Player back = server.addPlayer("Alex");
        back.getInventory().setItemInOffHand(ChairCommand.createChairItem("healer"));
        click(back, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        assertEquals("✦ Activated Healer ability for 20s!", last(back.getMessages()));
    }

    // ──────────────────────────────────────────────────────────
    //  DEATH, RESPAWN AND DROPPING
    // ──────────────────────────────────────────────────────────

    @Test
    void chairsSkipTheDropsAndComeBackOnRespawn() {
        // A mutable list, since the test expects the chair to be taken out of the drops in place.
        List<ItemStack> drops = new ArrayList<>(List.of(ChairCommand.createChairItem("miner"), new ItemStack(Material.DIRT)));
        fire(new PlayerDeathEvent(steve, drops, 0));
        assertEquals(List.of(Material.DIRT), drops.stream().map(ItemStack::getType).toList());

        fire(new PlayerRespawnEvent(steve));
        assertEquals("Miner Chair", name(steve.getInventory().getItem(0)));
        assertEquals("✦ Your chair has returned to your inventory.", last(steve.getMessages()));
    }

    @Test
    void aChairCannotBeDropped() {
        PlayerDropItemEvent chair = fire(new PlayerDropItemEvent(steve,
                world.dropItemNaturally(steve.getLocation(), ChairCommand.createChairItem("miner"))));
        assertTrue(chair.isCancelled());
        assertEquals("✗ You cannot drop your chair.", last(steve.getMessages()));
        assertFalse(fire(new PlayerDropItemEvent(steve,
                world.dropItemNaturally(steve.getLocation(), new ItemStack(Material.DIRT)))).isCancelled());
    }

    // ──────────────────────────────────────────────────────────
    //  CLASS ABILITIES
    // ──────────────────────────────────────────────────────────

    @Test
    void minerBreaksTheCubeOnlyWithAPickaxe() {
        // The cube at y 10 is all stone except bedrock at its bottom centre, 0, 9, 0.
        Block center = world.getBlockAt(0, 10, 0);
        fill(center, Material.STONE);
        Block bedrock = world.getBlockAt(0, 9, 0);
        bedrock.setType(Material.BEDROCK);
        activate(steve, "miner", null);
        // With the chair still in hand, no pickaxe, nothing turns to air.
        fire(new BlockBreakEvent(center, steve));
        assertEquals(0, countAir(center));

        steve.getInventory().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
        fire(new BlockBreakEvent(center, steve));
        // 27 blocks minus the centre, which the event itself would break and the plugin leaves,
        // minus the bedrock, whose hardness is -1: 25 broken, each dropping one item.
        assertEquals(25, countAir(center));
        assertEquals(25, count(EntityType.ITEM));
        assertEquals(Material.BEDROCK, bedrock.getType());
    }

    @Test
    void lumberjackFellsTheTreeAndTheLeavesTouchingIt() {
        // Dirt under a log column at y 1 to 4, a diagonal log at 1, 4, 1, leaves touching the top
        // log, and leaves at 3, 5, 0 touching no log.
        world.getBlockAt(0, 0, 0).setType(Material.DIRT);
        for (int y = 1; y <= 4; y++) world.getBlockAt(0, y, 0).setType(Material.OAK_LOG);
        world.getBlockAt(1, 4, 1).setType(Material.OAK_LOG);
        world.getBlockAt(0, 5, 0).setType(Material.OAK_LEAVES);
        world.getBlockAt(3, 5, 0).setType(Material.OAK_LEAVES);
        activate(steve, "lumberjack", Material.IRON_AXE);

        // The break is cancelled and the whole tree is cleared, the clicked log included; the
        // diagonal log going too shows that diagonal neighbours count.
        assertTrue(fire(new BlockBreakEvent(world.getBlockAt(0, 1, 0), steve)).isCancelled());
        for (int y = 1; y <= 5; y++) assertEquals(Material.AIR, world.getBlockAt(0, y, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(1, 4, 1).getType());
        assertEquals(Material.DIRT, world.getBlockAt(0, 0, 0).getType());
        assertEquals(Material.OAK_LEAVES, world.getBlockAt(3, 5, 0).getType());
    }

    @Test
    void builderBreaksTheCubeAroundStoneAndWoodOnly() {
        Block dirt = world.getBlockAt(10, 10, 10);
        fill(dirt, Material.STONE);
        dirt.setType(Material.DIRT);
        Block planks = world.getBlockAt(0, 10, 0);
        fill(planks, Material.STONE);
        planks.setType(Material.OAK_PLANKS);
        activate(steve, "builder", null);

        // Breaking dirt gives no bonus; breaking planks clears the 26 stones around it, the centre
        // being left to the event.
        fire(new BlockBreakEvent(dirt, steve));
        assertEquals(0, countAir(dirt));
        fire(new BlockBreakEvent(planks, steve));
        assertEquals(26, countAir(planks));
    }

    @Test
    void farmerRipensUnripeCropsAndDoublesBabies() {
        Block wheat = world.getBlockAt(0, 1, 0);
        wheat.setType(Material.WHEAT);
        activate(steve, "farmer", null);

        // Fresh wheat is unripe: the break is cancelled, the crop stays and is set to age 7, so a
        // second break goes through.
        assertTrue(fire(new BlockBreakEvent(wheat, steve)).isCancelled());
        assertEquals(Material.WHEAT, wheat.getType());
        assertEquals(7, ((Ageable) wheat.getState().getBlockData()).getAge());
        assertFalse(fire(new BlockBreakEvent(wheat, steve)).isCancelled());

        // A baby cow bred by Steve gives a second cow, and both must be babies.
        org.bukkit.entity.Ageable calf =
            (org.bukkit.entity.Ageable) world.spawnEntity(steve.getLocation(), EntityType.COW);
        calf.setBaby();
        fire(new EntityBreedEvent(calf, steve));
        assertEquals(2, count(EntityType.COW));
        assertTrue(world.getEntities().stream().noneMatch(e -> ((org.bukkit.entity.Ageable) e).isAdult()));
    }

    @Test
    void warriorDealsMoreDamageAndKillsDropASoul() {
        LivingEntity zombie = world.spawnEntity(steve.getLocation(), EntityType.ZOMBIE);
        activate(steve, "warrior", null);
        assertTrue(steve.hasPotionEffect(PotionEffectType.STRENGTH));
        // 6 damage becomes 9 while the ability is active.
        assertEquals(9.0, fire(new EntityDamageByEntityEvent(steve, zombie, 6.0)).getDamage());

        zombie.setKiller(steve);
        // A kill adds a diamond named Chair Soul as the first drop and gives 200 ticks, 10
        // seconds, of Absorption.
        EntityDeathEvent death = fire(new EntityDeathEvent(zombie, new ArrayList<>(), 5));
        assertEquals(Material.DIAMOND, death.getDrops().get(0).getType());
        assertEquals("Chair Soul", name(death.getDrops().get(0)));
        assertEquals(200, steve.getPotionEffect(PotionEffectType.ABSORPTION).getDuration());
    }

    @Test
    void enchanterGainsExperienceAndMerchantDoublesDrops() {
        Player alex = server.addPlayer("Alex");
        activate(steve, "enchanter", null);
        activate(alex, "merchant", null);
        LivingEntity zombie = world.spawnEntity(steve.getLocation(), EntityType.ZOMBIE);

        // One zombie is reused; the killer set before each death picks whose ability applies.
        // Enchanter raises 5 experience to 8.
        zombie.setKiller(steve);
        assertEquals(8, fire(new EntityDeathEvent(zombie, new ArrayList<>(), 5)).getDroppedExp());
        zombie.setKiller(alex);
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.DIRT), new ItemStack(Material.BREAD)));
        // Merchant appends a copy of the drops in order: dirt and bread become dirt, bread, dirt,
        // bread.
        fire(new EntityDeathEvent(zombie, drops, 5));
        assertEquals(List.of(Material.DIRT, Material.BREAD, Material.DIRT, Material.BREAD),
                drops.stream().map(ItemStack::getType).toList());
    }

    @Test
    void healerGainsFourHealthFromGoldenApplesUpToTheMaximum() {
        activate(steve, "healer", null);
        // 10 plus 4 gives 14; bread heals nothing; from 18 the 22 is capped at the maximum of 20.
        steve.setHealth(10.0);
        fire(new PlayerItemConsumeEvent(steve, new ItemStack(Material.GOLDEN_APPLE)));
        assertEquals(14.0, steve.getHealth());
        fire(new PlayerItemConsumeEvent(steve, new ItemStack(Material.BREAD)));
        assertEquals(14.0, steve.getHealth());
        steve.setHealth(18.0);
        fire(new PlayerItemConsumeEvent(steve, new ItemStack(Material.GOLDEN_APPLE)));
        assertEquals(20.0, steve.getHealth());
    }

    @Test
    void anExpiredAbilityGivesNoBonusDuringItsCooldown() {
        Player alex = server.addPlayer("Alex");
        Block center = world.getBlockAt(0, 10, 0);
        fill(center, Material.STONE);
        activate(steve, "builder", null);
        activate(alex, "enchanter", null);
        // 401 ticks is past the 400-tick active time, so both abilities are now cooling down.
        ticks(401);

        // The builder's break clears nothing, and the enchanter's kill keeps its 5 experience.
        fire(new BlockBreakEvent(center, steve));
        assertEquals(0, countAir(center));
        LivingEntity zombie = world.spawnEntity(steve.getLocation(), EntityType.ZOMBIE);
        zombie.setKiller(alex);
        assertEquals(5, fire(new EntityDeathEvent(zombie, new ArrayList<>(), 5)).getDroppedExp());
    }
}
