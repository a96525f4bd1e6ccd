// Stand-in for the Sponge server behind the real Sponge API (org.spongepowered:spongeapi 12.0.0): a
// plain game and server, no Minecraft. It sets the game the API's Sponge statics read, constructs
// each plugin named in META-INF/sponge_plugins.json through Guice, posts the lifecycle, keeps the
// online players, carries raw play data on the registered channels, runs registered commands with
// their parameter, completer and permission, runs scheduled tasks on a clock driven by hand, and
// collects the events plugins post.
package dev.ixvavex.stub.sponge;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.spongepowered.api.Game;
import org.spongepowered.api.Server;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.SystemSubject;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandCause;
import org.spongepowered.api.command.CommandCompletion;
import org.spongepowered.api.command.exception.CommandException;
import org.spongepowered.api.command.parameter.CommandContext;
import org.spongepowered.api.command.parameter.Parameter;
import org.spongepowered.api.config.ConfigDir;
import org.spongepowered.api.entity.living.player.server.ServerPlayer;
import org.spongepowered.api.event.Cause;
import org.spongepowered.api.event.CauseStackManager;
import org.spongepowered.api.event.Event;
import org.spongepowered.api.event.EventContext;
import org.spongepowered.api.event.EventManager;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterChannelEvent;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.event.lifecycle.StartedEngineEvent;
import org.spongepowered.api.event.lifecycle.StoppingEngineEvent;
import org.spongepowered.api.event.network.ServerSideConnectionEvent;
import org.spongepowered.api.network.ServerConnectionState;
import org.spongepowered.api.network.ServerSideConnection;
import org.spongepowered.api.network.channel.ChannelBuf;
import org.spongepowered.api.network.channel.raw.RawDataChannel;
import org.spongepowered.api.network.channel.raw.play.RawPlayDataChannel;
import org.spongepowered.api.network.channel.raw.play.RawPlayDataHandler;
import org.spongepowered.api.registry.BuilderProvider;
import org.spongepowered.api.registry.FactoryProvider;
import org.spongepowered.api.scheduler.Scheduler;
import org.spongepowered.api.scheduler.Task;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.math.vector.Vector3d;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.metadata.PluginMetadata;
import org.spongepowered.plugin.metadata.builtin.MetadataParser;

public final class SpongeServer {
    /** One game tick. */
    private static final long TICK_MS = 50;

    /** An online player, and the channels their client listens on. */
    public final class Player {
        private final String name;
        private final UUID id;
        private final Map<String, Consumer<byte[]>> listening;
        private final Set<String> permissions = ConcurrentHashMap.newKeySet();
        private volatile Vector3d position = Vector3d.ZERO;
        private volatile String world = "minecraft:overworld";
        private final ServerSideConnection connection;
        private final ServerPlayer api;
        private final ServerConnectionState.Game state;

        private Player(String name, UUID id, Map<String, Consumer<byte[]>> listening) {
            this.name = name;
            this.id = id;
            this.listening = listening;
            this.connection = Fake.of(ServerSideConnection.class, name).make();
            this.api = Fake.of(ServerPlayer.class, name)
                    .on("uniqueId", a -> id).on("name", a -> name).on("position", a -> position)
                    .on("world", a -> Fake.of(ServerWorld.class, world).on("key", b -> {
                        String[] key = world.split(":", 2);
                        return Providers.key(key[0], key[1]);
                    }).make())
                    .on("connection", a -> connection)
                    .on("hasPermission", a -> permissions.contains((String) a[0])).make();
            this.state = Fake.of(ServerConnectionState.Game.class, name).on("player", a -> api).make();
        }

        public String name() {
            return name;
        }

        public UUID id() {
            return id;
        }

        /** Grants a permission node, as a permissions plugin would. */
        public Player permit(String node) {
            permissions.add(node);
            return this;
        }

        public Player moveTo(double x, double y, double z, String worldKey) {
            position = new Vector3d(x, y, z);
            world = worldKey;
            return this;
        }
    }

    private final Path root;
    private final Consumer<String> console;
    private final Game game;
    private final Server server;
    private final SystemSubject systemSubject = Fake.of(SystemSubject.class, "Console").make();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final List<Event> posted = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<UUID, Player> players = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Per channel key, the play handlers added, each with the connection state class it takes. */
    private final Map<String, List<Object[]>> handlers = new ConcurrentHashMap<>();
    private final Map<String, Command.Parameterized> commands = new ConcurrentHashMap<>();
    /** Scheduled tasks as {due, order, task}. */
    private final PriorityQueue<Object[]> tasks = new PriorityQueue<>((x, y) -> x[0].equals(y[0])
            ? Long.compare((Long) x[1], (Long) y[1]) : Long.compare((Long) x[0], (Long) y[0]));
    /** Work handed to the main thread, as the server does with inbound play data. */
    private final Queue<Runnable> mainThread = new ConcurrentLinkedQueue<>();
    private long now;
    private long order;
    private volatile boolean available;

    /** A server in this folder (plugin configs go to root/config); console gets each log and event line. */
    public SpongeServer(Path root, Consumer<String> console) {
        this.root = root;
        this.console = console;
        Scheduler scheduler = Fake.of(Scheduler.class, "Scheduler").on("submit", a -> {
            Task task = (Task) a[0];
            synchronized (tasks) {
                // Only the task's delay is read here, so a task built with an interval still runs
                // just once, unlike Sponge, where a nonzero interval makes it repeat.
                tasks.add(new Object[] {now + task.delay().toMillis(), order++, task});
            }
            return null;
        }).make();
        this.server = Fake.of(Server.class, "Server")
                .on("player", a -> Optional.ofNullable(a[0] instanceof UUID ? players.get(a[0]) : byName((String) a[0]))
                        .map(p -> p.api))
                .on("onlinePlayers", a -> online().stream().map(p -> p.api).toList())
                .on("motd", a -> Component.text("A Minecraft Server"))
                .on("scheduler", a -> scheduler)
                .on("causeStackManager", a -> Fake.of(CauseStackManager.class, "CauseStackManager")
                        .on("currentCause", b -> Cause.of(EventContext.empty(), Sponge.game())).make()).make();
        EventManager events = Fake.of(EventManager.class, "EventManager").on("post", a -> {
            Event event = (Event) a[0];
            posted.add(event);
            console.accept("event " + describe(event));
            fire(event);
            // Sponge's post returns true when a listener cancelled the event, but this stub always
            // returns false, so a cancelled event is never reported as cancelled to the code that
            // posted it.
            return false;
        }).make();
        this.game = Fake.of(Game.class, "Game")
                .on("isServerAvailable", a -> available)
                .on("server", a -> server)
                .on("eventManager", a -> events)
                .on("factoryProvider", a -> Fake.of(FactoryProvider.class, "FactoryProvider")
                        .on("provide", b -> Providers.factory((Class<?>) b[0])).make())
                .on("builderProvider", a -> Fake.of(BuilderProvider.class, "BuilderProvider")
                        .on("provide", b -> Providers.builder((Class<?>) b[0])).make()).make();
    }

    /** Constructs every plugin named in a META-INF/sponge_plugins.json on the class path. */
    public List<Object> load() throws IOException {
        List<Object> loaded = new ArrayList<>();
        Enumeration<URL> found = SpongeServer.class.getClassLoader().getResources("META-INF/sponge_plugins.json");
        while (found.hasMoreElements()) {
            try (Reader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                for (PluginMetadata plugin : MetadataParser.read(in).metadata()) {
                    loaded.add(construct(plugin.id(), plugin.entrypoint()));
                }
            }
        }
        return loaded;
    }

    /** Builds the plugin through Guice, as Sponge does, and makes it a listener. */
    private Object construct(String id, String entrypoint) {
        PluginContainer container = Fake.of(PluginContainer.class, id).make();
        Logger logger = new SimpleLogger(id, Level.ALL, true, false, false, false, null, null,
                new PropertiesUtil(new Properties()), new PrintStream(lines(), true, StandardCharsets.UTF_8));
        Object plugin;
        try {
            plugin = Guice.createInjector(new AbstractModule() {
                @Override
                protected void configure() {
                    bind(Game.class).toInstance(game);
                    requestStaticInjection(Sponge.class);
                    bind(PluginContainer.class).toInstance(container);
                    bind(Logger.class).toInstance(logger);
                    // The binding matches on the ConfigDir annotation type alone, so sharedRoot is
                    // ignored and both forms inject root/config/<id>. In Sponge,
                    // @ConfigDir(sharedRoot = true) gives the shared config folder instead.
                    bind(Path.class).annotatedWith(ConfigDir.class).toInstance(root.resolve("config").resolve(id));
                }
            }).getInstance(Class.forName(entrypoint, true, SpongeServer.class.getClassLoader()));
        } catch (ClassNotFoundException missing) {
            throw new IllegalStateException("Plugin " + id + " names a missing entrypoint " + entrypoint, missing);
        }
        listeners.add(plugin);
        return plugin;
    }

    /** Posts what a starting server posts: channel and command registration, then engine started. */
    public void start() {
        available = true;
        fire(Fake.of(RegisterChannelEvent.class, "RegisterChannelEvent")
                .on("register", a -> channel(a[0].toString())).make());
        fire(Fake.of(RegisterCommandEvent.class, "RegisterCommandEvent<Command.Parameterized>").on("register", a -> {
            for (String alias : aliases(a)) {
                commands.put(alias, (Command.Parameterized) a[1]);
                commands.put(Fake.state(a[0]) + ":" + alias, (Command.Parameterized) a[1]);
            }
            return null;
        }).make());
        fire(Fake.of(StartedEngineEvent.class, "StartedEngineEvent<Server>").make());
    }

    public void stop() {
        fire(Fake.of(StoppingEngineEvent.class, "StoppingEngineEvent<Server>").make());
        available = false;
    }

    /** A player joins; listening maps each channel their client registered to where its data goes. */
    public Player join(String name, UUID id, Map<String, Consumer<byte[]>> listening) {
        Player player = new Player(name, id, listening);
        players.put(id, player);
        console.accept(name + " joined the game");
        fire(Fake.of(ServerSideConnectionEvent.Join.class, "Join " + name).on("player", a -> player.api).make());
        return player;
    }

    public void leave(Player player) {
        console.accept(player.name + " left the game");
        fire(Fake.of(ServerSideConnectionEvent.Leave.class, "Leave " + player.name).on("player", a -> player.api).make());
        players.remove(player.id);
    }

    /** Raw play data a client sent; the main thread hands it to the channel's handlers. */
    public void fromClient(UUID id, String channel, byte[] data) {
        mainThread.add(() -> {
            Player player = players.get(id);
            for (Object[] handler : handlers.getOrDefault(channel, List.of())) {
                if (player != null && ((Class<?>) handler[0]).isInstance(player.state)) {
                    ByteBuffer in = ByteBuffer.wrap(data);
                    ChannelBuf buf = Fake.of(ChannelBuf.class, channel).on("available", a -> in.remaining())
                            .on("readBytes", a -> {
                                byte[] out = new byte[(Integer) a[0]];
                                in.get(out);
                                return out;
                            }).make();
                    @SuppressWarnings("unchecked")
                    RawPlayDataHandler<ServerConnectionState.Game> handle = (RawPlayDataHandler<ServerConnectionState.Game>) handler[1];
                    handle.handlePayload(buf, player.state);
                }
            }
        });
    }

    /**
     * Runs a command line as this player, or as the console when player is null. Each reply goes to
     * the console output, marked as chat for a player, and to the list given back, later ones too.
     */
    public List<String> command(Player player, String line) {
        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        Consumer<String> reply = text -> {
            replies.add(text);
            console.accept("[" + (player == null ? "Console" : player.name + " chat") + "] " + text);
        };
        String[] words = line.trim().split(" ", 2);
        Command.Parameterized command = commands.get(words[0].toLowerCase(Locale.ROOT));
        CommandCause cause = cause(player);
        if (command == null) {
            reply.accept("Unknown command: " + words[0]);
        } else if (!command.executionRequirements().test(cause)) {
            reply.accept("You do not have permission to use this command.");
        } else {
            Map<Parameter.Value<?>, Object> values = new HashMap<>();
            for (Parameter parameter : command.parameters()) {
                Parameter.Value<?> value = (Parameter.Value<?>) parameter;
                @SuppressWarnings("unchecked")
                String text = ((UnaryOperator<String>) Fake.state(value.parsers().iterator().next()))
                        .apply(words.length > 1 ? words[1] : "");
                if (!text.isEmpty()) {
                    values.put(value, text);
                } else if (!value.isOptional()) {
                    reply.accept("Not enough arguments.");
                    return replies;
                }
            }
            try {
                command.executor().orElseThrow().execute(context(cause, values, reply));
            } catch (CommandException failed) {
                reply.accept(failed.getMessage());
            }
        }
        return replies;
    }

    /** The completions the command's parameter offers for a partly typed line. */
    public List<String> complete(Player player, String line) {
        String[] words = line.split(" ", 2);
        Command.Parameterized command = commands.get(words[0].toLowerCase(Locale.ROOT));
        CommandCause cause = cause(player);
        List<String> out = new ArrayList<>();
        // Completion starts only after a space, so command names themselves are never completed,
        // unlike Sponge, which also suggests command names.
        if (command == null || words.length < 2 || !command.executionRequirements().test(cause)) {
            return out;
        }
        for (Parameter parameter : command.parameters()) {
            CommandContext context = context(cause, Map.of(), text -> { });
            for (CommandCompletion completion : ((Parameter.Value<?>) parameter).completer().complete(context, words[1])) {
                out.add(completion.completion());
            }
        }
        return out;
    }

    /** Moves the clock on tick by tick, running main-thread work and the tasks that fall due. */
    public void advance(long ms) {
        for (long end = now + ms; now < end; ) {
            now += TICK_MS;
            for (Runnable work; (work = mainThread.poll()) != null; ) {
                work.run();
            }
            while (true) {
                Object[] due;
                synchronized (tasks) {
                    if (tasks.isEmpty() || (Long) tasks.peek()[0] > now) {
                        break;
                    }
                    due = tasks.poll();
                }
                ((Runnable) Fake.state(due[2])).run();
                for (Runnable work; (work = mainThread.poll()) != null; ) {
                    work.run();
                }
            }
        }
    }

    private List<Player> online() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    /** The events plugins posted, in order. */
    public List<Event> posted() {
        return posted;
    }

    /** The plugins' log lines, in order. */
    public List<String> log() {
        return log;
    }

    private Player byName(String name) {
        return online().stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private Player playerOf(Object apiOrConnection) {
        return online().stream().filter(p -> p.api == apiOrConnection || p.connection == apiOrConnection)
                .findFirst().orElse(null);
    }

    /** A raw data channel: play handlers in, data out to clients that registered it. */
    private RawDataChannel channel(String key) {
        RawPlayDataChannel play = Fake.of(RawPlayDataChannel.class, key)
                .on("addHandler", a -> handlers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(a))
                .on("isSupportedBy", a -> {
                    Player player = playerOf(a[0]);
                    return player != null && player.listening.containsKey(key);
                })
                .on("sendTo", a -> {
                    Player player = playerOf(a[0]);
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    ChannelBuf buf = Fake.of(ChannelBuf.class, key)
                            .on("writeBytes", b -> { data.writeBytes((byte[]) b[0]); return Fake.SELF; }).make();
                    @SuppressWarnings("unchecked")
                    Consumer<ChannelBuf> writer = (Consumer<ChannelBuf>) a[1];
                    writer.accept(buf);
                    if (player == null || !player.listening.containsKey(key)) {
                        return CompletableFuture.failedFuture(new IllegalStateException(key + " is not registered by " + a[0]));
                    }
                    synchronized (player) {
                        player.listening.get(key).accept(data.toByteArray());
                    }
                    return CompletableFuture.completedFuture(null);
                }).make();
        return Fake.of(RawDataChannel.class, key).on("play", a -> play).make();
    }

    private static List<String> aliases(Object[] register) {
        List<String> aliases = new ArrayList<>(List.of((String) register[2]));
        aliases.addAll(List.of((String[]) register[3]));
        return aliases;
    }

    private CommandCause cause(Player player) {
        return Fake.of(CommandCause.class, player == null ? "Console" : player.name)
                .on("root", a -> player == null ? systemSubject : player.api)
                .on("hasPermission", a -> player == null || player.permissions.contains((String) a[0])).make();
    }

    private CommandContext context(CommandCause cause, Map<Parameter.Value<?>, Object> values, Consumer<String> reply) {
        return Fake.of(CommandContext.class, "CommandContext")
                .on("one", a -> Optional.ofNullable(values.get(a[0])))
                .on("cause", a -> cause)
                .on("sendMessage", a -> {
                    reply.accept(PlainTextComponentSerializer.plainText().serialize((Component) a[a.length - 1]));
                    return null;
                }).make();
    }

    private void fire(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Listener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException failed) {
                        Throwable cause = failed.getCause() == null ? failed : failed.getCause();
                        // A listener's exception escapes to whoever fired the event and stops the
                        // remaining listeners. Sponge instead logs listener failures and goes on,
                        // and it orders listeners by their @Listener order, which this loop
                        // ignores.
                        throw cause instanceof RuntimeException r ? r : new IllegalStateException(cause);
                    }
                }
            }
        }
    }

    /** An event as its class name and its accessors' values of Java or Sponge types or enums. */
    private static String describe(Event event) {
        StringJoiner out = new StringJoiner(", ", event.getClass().getSimpleName() + "{", "}");
        List<Method> accessors = new ArrayList<>();
        for (Method method : event.getClass().getMethods()) {
            Class<?> type = method.getReturnType();
            if (method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())
                    && !method.getDeclaringClass().isInterface() && method.getDeclaringClass() != Object.class
                    && type != Cause.class && (type.isPrimitive() || type.isEnum()
                    || type.getName().startsWith("java.") || type.getName().startsWith("org.spongepowered."))) {
                accessors.add(method);
            }
        }
        accessors.sort((x, y) -> x.getName().compareTo(y.getName()));
        for (Method method : accessors) {
            try {
                out.add(method.getName() + "=" + method.invoke(event));
            } catch (ReflectiveOperationException failed) {
                out.add(method.getName() + "=?");
            }
        }
        return out.toString();
    }

    /** A stream that hands each finished line to the log and the console. */
    private OutputStream lines() {
        return new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = line.toString(StandardCharsets.UTF_8);
                line.reset();
                log.add(text);
                console.accept(text);
            }
        };
    }
}
