// Stand-in for a Paper server (not Minecraft): loads a plugin from its plugin.yml, delivers its
// events and commands, carries plugin messages between it and the players' clients, and runs its
// tasks at 20 ticks a second (or one tick at a time, by hand).
package dev.ixvavex.stub.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StubServer implements PluginManager, Messenger, BukkitScheduler {
    /** The plugin being constructed; JavaPlugin's constructor takes it from here. */
    public static final ThreadLocal<Loaded> LOADING = new ThreadLocal<>();

    /** A plugin as the server holds it. */
    public static final class Loaded {
        public final String name;
        public final File dataFolder;
        public final Logger logger;
        private final URLClassLoader loader;
        private JavaPlugin plugin;
        private boolean enabled;

        Loaded(String name, File dataFolder, Logger logger, URLClassLoader loader) {
            this.name = name;
            this.dataFolder = dataFolder;
            this.logger = logger;
            this.loader = loader;
        }

        /** A resource of the plugin's own jar (not of the server's class path), or null. */
        public URL resource(String name) {
            return loader.findResource(name);
        }
    }

    private record Registration(Plugin owner, Listener listener, Method method, EventPriority priority,
            boolean ignoreCancelled) {
    }

    private record PluginCommand(Loaded owner, Command command, String usage, String permission, String denied) {
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        long due;

        Task(int id, Plugin owner, Runnable body, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }
    }

    /** The server console: has every permission, and prints what it is told. */
    public final class Console implements ConsoleCommandSender {
        private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

        public List<String> messages() {
            synchronized (messages) {
                return new ArrayList<>(messages);
            }
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            print("[Console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }

    private final Path root;
    private final Consumer<String> out;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Console console = new Console();
    private final Map<String, StubWorld> worlds = new ConcurrentHashMap<>();
    private final Map<UUID, StubPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<StubEntity> entities = new CopyOnWriteArrayList<>();
    private final List<Loaded> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<HandlerList, List<Registration>> handlers = new ConcurrentHashMap<>();
    private final Map<String, Set<Plugin>> outgoing = new ConcurrentHashMap<>();
    private final Map<String, Map<Plugin, PluginMessageListener>> incoming = new ConcurrentHashMap<>();
    private final List<Consumer<Event>> watchers = new CopyOnWriteArrayList<>();
    private final TreeMap<Integer, Task> tasks = new TreeMap<>();
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final StubWorld world;
    private int nextTask = 1;
    private long currentTick;
    private boolean draining;
    private volatile Thread main = Thread.currentThread();
    private volatile Thread clock;

    private StubServer(Path root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.world = world("world", World.Environment.NORMAL);
    }

    /**
     * Starts a server in {@code root} (plugins go to root/plugins/NAME) that prints its log to
     * {@code out}. Its main thread is the caller's until {@link #startClock()}.
     */
    public static StubServer start(Path root, Consumer<String> out) {
        StubServer server = new StubServer(root, out);
        Bukkit.setServer(server);
        return server;
    }

    // ------------------------------------------------------------------ plugins

    /**
     * Loads the plugin in this jar or class folder from its plugin.yml, and enables it. Its classes
     * also see those of the loaded plugins named in its depend and softdepend.
     */
    public JavaPlugin load(Path location) throws IOException, ReflectiveOperationException {
        List<ClassLoader> depends = new ArrayList<>();
        URLClassLoader loader = new URLClassLoader(new URL[]{location.toUri().toURL()}, StubServer.class.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    return super.findClass(name);
                } catch (ClassNotFoundException missing) {
                    for (ClassLoader other : depends) {
                        try {
                            return other.loadClass(name);
                        } catch (ClassNotFoundException notThere) {
                            // the next dependency may have it
                        }
                    }
                    throw missing;
                }
            }
        };
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) {
            throw new IOException("No plugin.yml in " + location);
        }
        Map<?, ?> yml = yaml(descriptor);
        String name = String.valueOf(yml.get("name"));
        for (String key : List.of("depend", "softdepend")) {
            Object named = yml.get(key);
            // A depend entry that is not loaded is skipped, just as a softdepend entry is; Bukkit
            // refuses to load a plugin whose hard dependency is missing.
            for (Object depend : named instanceof List ? (List<?>) named : List.of()) {
                plugins.stream().filter(other -> other.name.equals(String.valueOf(depend))).forEach(other -> depends.add(other.loader));
            }
        }
        Loaded loaded = new Loaded(name, root.resolve("plugins").resolve(name).toFile(), logger(name), loader);
        LOADING.set(loaded);
        try {
            loaded.plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader)
                    .getDeclaredConstructor().newInstance();
        } finally {
            LOADING.remove();
        }
        for (Map.Entry<?, ?> entry : map(yml.get("commands")).entrySet()) {
            String label = String.valueOf(entry.getKey());
            Map<?, ?> spec = map(entry.getValue());
            PluginCommand command = new PluginCommand(loaded, new Command(label) {
            }, text(spec.get("usage")), text(spec.get("permission")), text(spec.get("permission-message")));
            commands.put(label.toLowerCase(Locale.ROOT), command);
            Object aliases = spec.get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases)) {
                commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command);
            }
        }
        for (Map.Entry<?, ?> entry : map(yml.get("permissions")).entrySet()) {
            Object def = map(entry.getValue()).get("default");
            permissionDefaults.put(String.valueOf(entry.getKey()), def == null ? "op" : String.valueOf(def));
        }
        plugins.add(loaded);
        print("[Server] Enabling " + name + " v" + yml.get("version"));
        loaded.enabled = true;
        try {
            // Only onEnable runs after construction here; Bukkit calls the plugin's onLoad first,
            // before enabling it.
            loaded.plugin.onEnable();
        } catch (Throwable failed) {
            report("Error enabling " + name, failed);
            disable(loaded.plugin);
        }
        return loaded.plugin;
    }

    /** Disables a plugin: its onDisable, then its tasks, handlers and channels go. */
    public void disable(JavaPlugin plugin) {
        for (Loaded loaded : plugins) {
            if (loaded.plugin != plugin || !loaded.enabled) {
                continue;
            }
            print("[Server] Disabling " + loaded.name);
            try {
                plugin.onDisable();
            } catch (Throwable failed) {
                report("Error disabling " + loaded.name, failed);
            }
            loaded.enabled = false;
            synchronized (tasks) {
                tasks.values().removeIf(task -> task.owner == plugin);
            }
            for (List<Registration> list : handlers.values()) {
                list.removeIf(registration -> registration.owner() == plugin);
            }
            unregisterIncomingPluginChannel(plugin);
            unregisterOutgoingPluginChannel(plugin);
        }
    }

    /** Stops the clock, if running, and disables every plugin, last loaded first. */
    public void stop() {
        Thread running = clock;
        clock = null;
        if (running != null) {
            try {
                running.join();
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        main = Thread.currentThread();
        List<Loaded> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (Loaded loaded : reversed) {
            disable(loaded.plugin);
        }
    }

    /** Every line the server printed: its own, the plugins' logs, and chat sent to players and the console. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Hears every event called, after its handlers. */
    public void watch(Consumer<Event> watcher) {
        watchers.add(watcher);
    }

    // ------------------------------------------------------------------ main thread and ticks

    /** Runs the work on the main thread: now when called there, else at the next tick. */
    public void submit(Runnable work) {
        pending.add(work);
        if (Thread.currentThread() == main) {
            drain();
        }
    }

    private void drain() {
        if (draining) {
            return;
        }
        draining = true;
        try {
            for (Runnable work; (work = pending.poll()) != null; ) {
                try {
                    work.run();
                } catch (Throwable failed) {
                    report("Error on the main thread", failed);
                }
            }
        } finally {
            draining = false;
        }
    }

    /** One server tick: waiting work, then every task that is due. */
    public void tick() {
        drain();
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            currentTick++;
            for (Task task : tasks.values()) {
                if (task.due <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (Task task : due) {
            synchronized (tasks) {
                if (tasks.get(task.id) != task) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task.id);
                }
            }
            try {
                task.body.run();
            } catch (Throwable failed) {
                report("Task " + task.id + " failed", failed);
            }
            drain();
        }
        for (StubEntity entity : entities) {
            entity.ticksLived++;
        }
        for (StubPlayer player : players()) {
            player.ticksLived++;
        }
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Ticks 20 times a second on a thread of its own, which becomes the main thread, until {@link #stop()}. */
    public void startClock() {
        Thread thread = new Thread(() -> {
            while (clock == Thread.currentThread()) {
                long start = System.nanoTime();
                tick();
                long rest = 50 - (System.nanoTime() - start) / 1_000_000;
                try {
                    Thread.sleep(Math.max(0, rest));
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }, "Server thread");
        thread.setDaemon(true);
        clock = thread;
        main = thread;
        thread.start();
    }

    // ------------------------------------------------------------------ players, worlds, entities

    /** The world of that name, made when there is none yet. */
    public StubWorld world(String name, World.Environment environment) {
        return worlds.computeIfAbsent(name, key -> new StubWorld(this, key, environment));
    }

    /** The main world, where players join. */
    public StubWorld world() {
        return world;
    }

    /** A player joins (offline-mode id from the name) at the main world's spawn. */
    public StubPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // No PlayerJoinEvent is called here, and the player always starts at (0.5, 64, 0.5); Paper
        // calls PlayerJoinEvent for each join.
        StubPlayer player = new StubPlayer(this, name, id, new Location(world, 0.5, 64, 0.5));
        player.online = true;
        players.put(id, player);
        print("[Server] " + name + " joined the game");
        return player;
    }

    /** The player leaves: PlayerQuitEvent, then the server forgets them. */
    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        StubPlayer stub = (StubPlayer) player;
        players.remove(stub.getUniqueId());
        stub.online = false;
        stub.channels.clear();
        print("[Server] " + player.getName() + " left the game");
    }

    /** A fake player another plugin shows (not online, tagged "NPC"). */
    public StubPlayer npc(String name, Location at) {
        StubPlayer npc = new StubPlayer(this, name, UUID.randomUUID(), at);
        npc.tag("NPC");
        entities.add(npc);
        return npc;
    }

    public StubEntity spawn(EntityType type, Location at) {
        StubEntity entity = new StubEntity(this, UUID.randomUUID(), type, at);
        entities.add(entity);
        return entity;
    }

    /** The player walks or turns: PlayerMoveEvent, then they are where the event says. */
    public boolean move(Player player, Location to) {
        StubPlayer stub = (StubPlayer) player;
        PlayerMoveEvent event = new PlayerMoveEvent(stub, stub.getLocation(), to);
        callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        stub.location = event.getTo().clone();
        return true;
    }

    Collection<StubPlayer> players() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    List<StubEntity> entities() {
        return entities;
    }

    public Player player(UUID id) {
        return players.get(id);
    }

    public Player playerExact(String name) {
        for (StubPlayer player : players()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Entity entity(UUID id) {
        Player player = player(id);
        if (player != null) {
            return player;
        }
        for (StubEntity entity : entities) {
            if (entity.getUniqueId().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public Console console() {
        return console;
    }

    public String serverName() {
        return "";
    }

    public String motd() {
        return "A Minecraft Server";
    }

    boolean permissionDefault(String node, boolean op) {
        String def = permissionDefaults.get(node);
        if (def == null) {
            return op;
        }
        switch (def.toLowerCase(Locale.ROOT)) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
            case "!op":
                return !op;
            default:
                return op;
        }
    }

    // ------------------------------------------------------------------ commands

    /**
     * Runs a command line as the sender: the plugin.yml permission first, then the plugin's
     * onCommand, and its usage when that returns false. False when no such command exists.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] words = line.split(" ", -1);
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null || !command.owner().enabled) {
            sender.sendMessage("Unknown command: /" + label);
            return false;
        }
        try {
            if (!command.permission().isEmpty() && !sender.hasPermission(command.permission())) {
                sender.sendMessage(command.denied().isEmpty()
                        ? "\u00a7cYou may not use /" + label + " (it needs " + command.permission() + ")"
                        : command.denied());
                return true;
            }
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (!command.owner().plugin.onCommand(sender, command.command(), label, args) && !command.usage().isEmpty()) {
                for (String usage : command.usage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(usage);
                }
            }
        } catch (Throwable failed) {
            report("Command /" + line + " from " + sender.getName() + " failed", failed);
            sender.sendMessage("\u00a7cThe command failed with an internal error");
        } finally {
            drain();
        }
        return true;
    }

    // ------------------------------------------------------------------ events

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Registers even when the plugin is disabled; Bukkit throws IllegalPluginAccessException
        // for a listener from a disabled plugin.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec == null) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                print("[Server] " + method + " takes no single event and is not registered");
                continue;
            }
            method.setAccessible(true); // listener classes may be package-private
            List<Registration> list = handlers.computeIfAbsent(handlerList(method.getParameterTypes()[0]),
                    key -> new CopyOnWriteArrayList<>());
            synchronized (list) {
                int at = 0;
                while (at < list.size() && list.get(at).priority().compareTo(spec.priority()) <= 0) {
                    at++;
                }
                list.add(at, new Registration(plugin, listener, method, spec.priority(), spec.ignoreCancelled()));
            }
        }
    }

    /** The HandlerList from the static getHandlerList() of the event class or a superclass. */
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> at = type; at != null; at = at.getSuperclass()) {
            try {
                Method getter = at.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException absent) {
                // look further up
            } catch (ReflectiveOperationException failed) {
                throw new IllegalArgumentException("getHandlerList() of " + at.getName() + " failed", failed);
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no static getHandlerList()");
    }

    @Override
    public void callEvent(Event event) {
        // Events may be called from any thread here; Bukkit throws IllegalStateException when a
        // synchronous event is called off the main thread.
        List<Registration> list = handlers.get(event.getHandlers());
        for (Registration registration : list == null ? List.<Registration>of() : list) {
            if (registration.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException failed) {
                report("Could not pass " + event.getClass().getSimpleName() + " to " + registration.method(), failed.getCause());
            } catch (IllegalAccessException failed) {
                report("Could not call " + registration.method(), failed);
            }
        }
        for (Consumer<Event> watcher : watchers) {
            watcher.accept(event);
        }
    }

    // ------------------------------------------------------------------ plugin messages

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Any channel string is accepted here; Bukkit checks the name and throws for an invalid or
        // reserved channel.
        outgoing.computeIfAbsent(channel, key -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.computeIfAbsent(channel, key -> new ConcurrentHashMap<>()).put(plugin, listener);
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        for (Map<Plugin, PluginMessageListener> listeners : incoming.values()) {
            listeners.remove(plugin);
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        for (Set<Plugin> senders : outgoing.values()) {
            senders.remove(plugin);
        }
    }

    /**
     * The player's client registers a channel (as minecraft:register does) and gives what it does
     * with each payload sent to it there; PlayerRegisterChannelEvent follows on the main thread.
     */
    public void register(Player player, String channel, Consumer<byte[]> client) {
        ((StubPlayer) player).channels.put(channel, client);
        submit(() -> callEvent(new PlayerRegisterChannelEvent(player, channel)));
    }

    /** A payload from the player's client, handed to the plugins listening on the channel on the main thread. */
    public void fromClient(Player player, String channel, byte[] payload) {
        byte[] copy = payload.clone();
        submit(() -> {
            Map<Plugin, PluginMessageListener> listeners = incoming.get(channel);
            if (!player.isOnline() || listeners == null) {
                return;
            }
            for (PluginMessageListener listener : listeners.values()) {
                try {
                    listener.onPluginMessageReceived(channel, player, copy);
                } catch (Throwable failed) {
                    report("Could not pass a " + channel + " message to " + listener, failed);
                }
            }
        });
    }

    /** A plugin sends to a player: only on its outgoing channels, and only if the client registered it. */
    void toClient(StubPlayer player, Plugin source, String channel, byte[] message) {
        Set<Plugin> senders = outgoing.get(channel);
        if (senders == null || !senders.contains(source)) {
            // Throws IllegalArgumentException here, where Bukkit throws
            // ChannelNotRegisteredException for a channel the plugin has not registered for
            // sending.
            throw new IllegalArgumentException(source + " has not registered " + channel + " for sending");
        }
        Consumer<byte[]> client = player.channels.get(channel);
        if (client != null && player.online) {
            client.accept(message.clone());
        }
    }

    // ------------------------------------------------------------------ scheduler

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        synchronized (tasks) {
            // Schedules for a disabled plugin too; Bukkit's scheduler throws
            // IllegalPluginAccessException when the plugin is not enabled.
            Task task = new Task(nextTask++, plugin, body, currentTick + Math.max(0, delay), period);
            tasks.put(task.id, task);
            return task;
        }
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (tasks) {
            tasks.remove(taskId);
        }
    }

    // ------------------------------------------------------------------ output

    void print(String line) {
        log.add(line);
        out.accept(line);
    }

    private void report(String what, Throwable failed) {
        StringWriter trace = new StringWriter();
        failed.printStackTrace(new PrintWriter(trace));
        print("[Server] SEVERE " + what + ": " + trace.toString().trim());
    }

    /** The plugin's logger, printing "[NAME] message" (and the level when not INFO). */
    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + " ";
                if (record.getThrown() == null) {
                    print("[" + name + "] " + level + record.getMessage());
                } else {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print("[" + name + "] " + level + record.getMessage() + ": " + trace.toString().trim());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** A YAML document as maps (empty when it holds no map). */
    public static Map<?, ?> yaml(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            Object tree = new Yaml().load(in);
            return tree instanceof Map ? (Map<?, ?>) tree : new LinkedHashMap<>();
        }
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : Map.of();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
