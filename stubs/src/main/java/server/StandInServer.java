// Stand-in of a Minecraft server running Bukkit plug-ins: it enables each plugins/*.jar by its plugin.yml,
// plays the game from console lines (see README) and logs to stdout and logs/latest.log.
package server;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    /** The plugin.yml lines read here: main, each command's name, and its usage. */
    private static final Pattern PLUGIN_YML = Pattern.compile("(main|  (\\w+)|    usage): ?(.*)");
    private static PrintWriter latestLog;

    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final Set<String> banned = ConcurrentHashMap.newKeySet();
    private final Set<String> whitelisted = ConcurrentHashMap.newKeySet();
    private volatile boolean whitelist;
    private final Map<Method, Listener> eventMethods = new ConcurrentHashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { log(message); }

        public String getName() { return "CONSOLE"; }
    };
    private boolean running = true;

    private record Sender(String name) implements Player {
        public String getName() { return name; }

        public void sendMessage(String message) { log("[to " + name + "] " + message); }
    }

    public static void main(String[] args) throws Exception {
        new File("logs").mkdirs();
        latestLog = new PrintWriter(new FileWriter("logs/latest.log", StandardCharsets.UTF_8), true);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            public void publish(LogRecord record) {
                Throwable thrown = record.getThrown();
                log(record.getLevel() + " [" + record.getLoggerName() + "] " + record.getMessage() + (thrown == null ? "" : " " + thrown));
            }

            public void flush() { }

            public void close() { }
        });
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        server.loadPlugins();
        Thread consoleReader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String typed = line;
                    server.mainThread.add(() -> server.handleConsole(typed));
                }
            } catch (IOException ignored) {
            }
            server.mainThread.add(() -> server.handleConsole("stop"));
        });
        consoleReader.setDaemon(true);
        consoleReader.start();
        log("Done! Type stop to stop the server.");
        while (server.running) {
            try {
                server.mainThread.take().run();
            } catch (RuntimeException e) {
                log("Error: " + e);
            }
        }
    }

    static synchronized void log(String text) {
        for (String line : ChatColor.stripColor(text).split("\n")) {
            String stamped = String.format("[%tT] %s", System.currentTimeMillis(), line);
            System.out.println(stamped);
            latestLog.println(stamped);
        }
    }

    private void loadPlugins() throws Exception {
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            String main = null;
            String command = null;
            List<String> commandNames = new ArrayList<>();
            try (BufferedReader yml = new BufferedReader(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))) {
                for (String line; (line = yml.readLine()) != null; ) {
                    Matcher matcher = PLUGIN_YML.matcher(line);
                    if (!matcher.matches()) continue;
                    // Only main, indented command names and usage lines count, so aliases and
                    // permissions in plugin.yml are ignored, unlike Bukkit.
                    if (matcher.group(1).equals("main")) main = matcher.group(3);
                    else if (matcher.group(2) != null) commandNames.add(command = matcher.group(2));
                    else usages.put(command, matcher.group(3));
                }
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
            commandNames.forEach(name -> commands.put(name, plugin));
            plugins.add(plugin);
            log("Enabling " + jar.getName());
            // Only onEnable runs, right after construction; Bukkit calls onLoad on every plug-in
            // before any onEnable.
            plugin.onEnable();
        }
    }

    private void handleConsole(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                online.put(words[1], new Sender(words[1]));
                log(words[1] + " joined the game");
                fire(new PlayerJoinEvent(player(words[1])));
            }
            case "quit" -> {
                fire(new PlayerQuitEvent(player(words[1])));
                online.remove(words[1]);
                log(words[1] + " left the game");
            }
            case "die" -> {
                log(words[1] + " died");
                fire(new PlayerDeathEvent(player(words[1]), words[1] + " died"));
            }
            case "tab" -> {
                String[] typed = words[2].substring(1).split(" ", -1);
                List<String> completions = commands.get(typed[0]).onTabComplete(
                        player(words[1]), new Command(typed[0]), typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                log("[tab " + words[1] + "] " + completions);
            }
            case "stop" -> {
                log("Stopping the server");
                plugins.forEach(JavaPlugin::onDisable);
                running = false;
            }
            default -> {
                if (words[0].endsWith(">")) {
                    playerTyped(player(words[0].substring(0, words[0].length() - 1)), line.substring(words[0].length()).trim());
                } else if (!dispatchCommand(console, line)) {
                    log("Unknown command: " + line);
                }
            }
        }
    }

    private void playerTyped(Player player, String text) {
        if (!text.startsWith("/")) {
            // Fired on the main thread, whereas Bukkit fires it for typed chat off the main
            // thread.
            fire(new AsyncPlayerChatEvent(player, text));
            log("<" + player.getName() + "> " + text);
            return;
        }
        fire(new PlayerCommandPreprocessEvent(player, text));
        if (!dispatchCommand(player, text.substring(1))) player.sendMessage("Unknown command.");
    }

    private Player player(String name) {
        return online.getOrDefault(name, new Sender(name));
    }

    /**
     * Handlers run in the map's iteration order with no regard to priority, unlike Bukkit, which
     * calls them by priority.
     */
    private void fire(Event event) {
        eventMethods.forEach((method, listener) -> {
            if (!method.getParameterTypes()[0].isInstance(event)) return;
            try {
                method.invoke(listener, event);
            } catch (ReflectiveOperationException e) {
                log("Could not pass " + event.getEventName() + ": " + e.getCause());
            }
        });
    }

    private static Set<OfflinePlayer> players(Set<String> names) {
        return names.stream().map(Sender::new).collect(Collectors.toSet());
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        JavaPlugin plugin = commands.get(parts[0]);
        if (plugin != null) {
            if (!plugin.onCommand(sender, new Command(parts[0]), parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
                // The usage is sent as written, without Bukkit's replacement of <command> by the
                // label.
                sender.sendMessage(usages.get(parts[0]));
            }
            return true;
        }
        String name = parts[parts.length - 1];
        switch (parts[0]) {
            case "op" -> operators.add(name);
            case "ban" -> banned.add(name);
            case "whitelist" -> {
                if (parts[1].equals("add")) whitelisted.add(name);
                else whitelist = parts[1].equals("on");
            }
            case "say" -> broadcastMessage("[Server] " + commandLine.substring(3).trim());
            default -> {
                return false;
            }
        }
        log("Done: " + commandLine);
        return true;
    }

    public Collection<? extends Player> getOnlinePlayers() { return online.values(); }

    public int broadcastMessage(String message) {
        log("[broadcast] " + message);
        // Only logs the message; unlike Bukkit, no online player receives it, though their count
        // is returned.
        return online.size();
    }

    public boolean hasWhitelist() { return whitelist; }

    public Set<OfflinePlayer> getWhitelistedPlayers() { return players(whitelisted); }

    public Set<OfflinePlayer> getBannedPlayers() { return players(banned); }

    public Set<OfflinePlayer> getOperators() { return players(operators); }

    public BukkitScheduler getScheduler() { return this; }

    public CommandSender getConsoleSender() { return console; }

    public PluginManager getPluginManager() { return this; }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods count, and a second listener of the same class replaces the
            // first, unlike Bukkit, which keeps both.
            if (method.isAnnotationPresent(EventHandler.class)) eventMethods.put(method, listener);
        }
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        // The task runs after everything already queued, console lines included, not on the next
        // tick, and the number returned is the queue size rather than a Bukkit task id.
        mainThread.add(task);
        return mainThread.size();
    }
}
