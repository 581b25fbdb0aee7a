// Stand-in for the Bukkit server API, written from ChairSMP's calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * A small in-memory server: one world, online players, plugins loaded through plugin.yml,
 * commands, events and ticked tasks. Not a Minecraft server.
 */
public class Server {
    private static final class Scheduled {
        final BukkitRunnable task;
        final long period;
        long nextTick;

        Scheduled(BukkitRunnable task, long nextTick, long period) {
            this.task = task;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final File pluginsFolder;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<UUID, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Scheduled> tasks = new ArrayList<>();
    private final CommandSender console = message -> System.out.println(ChatColor.stripColor(message));
    private long currentTick;

    public Server(File pluginsFolder) { this.pluginsFolder = pluginsFolder; }

    // ── Plugins ──
    /** Creates the main class that the loader's plugin.yml names, with its commands, and enables it. */
    public Plugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) own.put(command.toString(), new PluginCommand());
        }
        commands.putAll(own);

        JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(name, this, new File(pluginsFolder, name), own);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    // ── Players and the world ──
    /** Joins an online player with an empty inventory, standing in "world". */
    public Player addPlayer(String name) {
        Player player = new Player(this, name, new Location(world, 0, 64, 0));
        players.put(player.getUniqueId(), player);
        return player;
    }

    public void removePlayer(Player player) { players.remove(player.getUniqueId()); }

    /** An online player, or null. */
    public Player getPlayer(UUID uuid) { return players.get(uuid); }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public CommandSender getConsoleSender() { return console; }

    /** The first word picks the command, the rest are its args; false when no command has that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    // ── Tasks ──
    public void scheduleTimer(BukkitRunnable task, long delay, long period) {
        tasks.add(new Scheduled(task, currentTick + Math.max(1, delay), period));
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Scheduled scheduled : new ArrayList<>(tasks)) {
            if (!scheduled.task.isCancelled() && scheduled.nextTick <= currentTick) {
                scheduled.task.run();
                scheduled.nextTick += scheduled.period;
            }
        }
        tasks.removeIf(scheduled -> scheduled.task.isCancelled());
    }

    // ── The start ──
    /**
     * Loads every plugins/*.jar and ticks 20 times a second. Each input line "NAME: command" runs
     * as that player (who joins on first use), a line without a colon as the console; "stop" or
     * the end of input shuts down.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }

        // Lines are read on their own thread and run on this one, between ticks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // The end of input and a broken input both stop the server.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        Map<String, Player> byName = new HashMap<>();
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                nextTick += 50;
                continue;
            }
            if (line.isBlank()) continue;
            if (line.trim().equals("stop")) break;
            int colon = line.indexOf(':');
            CommandSender sender = colon < 0 ? server.console
                    : byName.computeIfAbsent(line.substring(0, colon).trim(), server::addPlayer);
            String command = line.substring(colon + 1);
            if (!server.dispatchCommand(sender, command)) sender.sendMessage("Unknown command: " + command.trim());
        }
        server.shutdown();
    }
}
