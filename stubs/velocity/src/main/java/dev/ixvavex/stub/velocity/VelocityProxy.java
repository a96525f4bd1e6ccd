// Stand-in for the Velocity proxy: loads a plugin from its velocity-plugin.json and builds it by
// injection (Guice), posts its events, keeps players (each with a TehoClient or none) and backend
// servers, routes plugin messages between them through PluginMessageEvent, runs commands and
// delayed tasks. Not the real proxy: no network, one thread unless the host uses more.
package dev.ixvavex.stub.velocity;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.player.PlayerChannelRegisterEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import dev.ixvavex.stub.client.TehoClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.slf4j.Logger;

public final class VelocityProxy implements ProxyServer {

    private static final String REGISTER = "minecraft:register";

    private final Path root;
    private final Consumer<String> out;
    private final Logger logger;
    private final ProxyEvents events;
    private final ProxyCommands commands;
    private final ProxyTasks tasks = new ProxyTasks();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final Map<UUID, ProxyPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final CommandSource console = new CommandSource() {
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(Component message) { show("[console] ", message); }
    };

    /** A proxy whose plugins keep their data under root/plugins; everything it shows goes to out. */
    public VelocityProxy(Path root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.logger = new ProxyLogger("proxy", out);
        this.events = new ProxyEvents(logger);
        this.commands = new ProxyCommands(logger);
    }

    /* ------------------------------------------------------------------------------ plugins */

    /**
     * Reads velocity-plugin.json through the loader, builds its main class with the proxy, a
     * logger named by the id and the data directory plugins/&lt;id&gt; injected, and subscribes it.
     */
    public Object load(ClassLoader loader) {
        String json;
        try (InputStream in = loader.getResourceAsStream("velocity-plugin.json")) {
            if (in == null) throw new IllegalArgumentException("Did not find a valid velocity-plugin.json.");
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
        String id = field(json, "id");
        if (!id.matches("[a-z][a-z0-9-_]{0,63}")) throw new IllegalArgumentException("Invalid plugin id '" + id + "'");
        Class<?> main;
        try {
            main = Class.forName(field(json, "main"), true, loader);
        } catch (ClassNotFoundException missing) {
            throw new IllegalArgumentException("No main class for plugin " + id, missing);
        }
        Logger pluginLogger = new ProxyLogger(id, out);
        Path data = dataDirectory(id);
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(pluginLogger);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(data);
        }).getInstance(main);
        events.register(plugin);
        logger.info("Loaded plugin " + id + " (" + main.getName() + ")");
        return plugin;
    }

    private static String field(String json, String key) {
        Matcher value = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!value.find()) throw new IllegalArgumentException("velocity-plugin.json has no " + key);
        return value.group(1);
    }

    /**
     * A class loader for a plugin jar that looks in the jar first, so the plugin runs on the
     * copies it packs; the proxy API always comes from the proxy.
     */
    public static ClassLoader pluginLoader(Path jar) {
        try {
            return new URLClassLoader(new URL[] {jar.toUri().toURL()}, VelocityProxy.class.getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> type = findLoadedClass(name);
                        if (type == null && !name.startsWith("com.velocitypowered.")) {
                            try {
                                type = findClass(name);
                            } catch (ClassNotFoundException notInJar) {
                                // The proxy's own class path has it.
                            }
                        }
                        if (type == null) return super.loadClass(name, resolve);
                        if (resolve) resolveClass(type);
                        return type;
                    }
                }

                @Override
                public URL getResource(String name) {
                    URL own = findResource(name);
                    return own != null ? own : super.getResource(name);
                }
            };
        } catch (MalformedURLException bad) {
            throw new IllegalArgumentException(bad);
        }
    }

    public Path dataDirectory(String id) {
        return root.resolve("plugins").resolve(id);
    }

    /** Subscribes a listener's @Subscribe methods, as another plugin would. */
    public void subscribe(Object listener) {
        events.register(listener);
    }

    public void start() {
        events.fire(new ProxyInitializeEvent());
    }

    /** Disconnects every player, then tells the plugins the proxy stops. */
    public void shutdown() {
        for (Player player : getAllPlayers()) disconnect(player);
        events.fire(new ProxyShutdownEvent());
    }

    /* ---------------------------------------------------------------------- servers, players */

    public BackendServer server(String name, BackendServer.Backend backend) {
        return new BackendServer(this, name, backend);
    }

    /** Where a player's client writes its teho:api frames: the proxy's inbound path for that player. */
    public Consumer<byte[]> clientChannel(UUID id) {
        return frame -> {
            ProxyPlayer player = players.get(id);
            if (player != null) fromClient(player, "teho:api", frame);
        };
    }

    /**
     * A player logs in and reaches the server; a client (null for a vanilla player) then
     * registers teho:api, as the mod does when the player joins.
     */
    public ProxyPlayer join(String name, UUID id, TehoClient client, BackendServer server) {
        ProxyPlayer player = new ProxyPlayer(this, name, id, client);
        players.put(id, player);
        connect(player, server);
        if (client != null) fromClient(player, REGISTER, "teho:api".getBytes(StandardCharsets.UTF_8));
        return player;
    }

    /** Moves a player to a backend server (the first one, or a switch). */
    public void connect(Player player, BackendServer to) {
        ProxyPlayer moving = (ProxyPlayer) player;
        BackendServer.Link previous = moving.link;
        if (previous != null) previous.server().backend.quit(moving.getUniqueId());
        moving.link = to.new Link(moving);
        to.backend.join(moving.getUniqueId(), moving.getUsername());
        // The proxy tells the new backend the channels the client registered before.
        if (!moving.channels.isEmpty()) {
            to.backend.pluginMessage(moving.getUniqueId(), REGISTER,
                    String.join("\0", moving.channels).getBytes(StandardCharsets.UTF_8));
        }
        events.fire(new ServerPostConnectEvent(moving, previous == null ? null : previous.server()));
    }

    public void disconnect(Player player) {
        ProxyPlayer leaving = (ProxyPlayer) player;
        leaving.active = false;
        events.fire(new DisconnectEvent(leaving));
        players.remove(leaving.getUniqueId());
        if (leaving.link != null) leaving.link.server().backend.quit(leaving.getUniqueId());
    }

    /**
     * A plugin message from a player's client. A REGISTER is posted as a
     * PlayerChannelRegisterEvent; a registered channel as a PluginMessageEvent. Both go on to the
     * backend unless the event was handled.
     */
    public void fromClient(Player player, String channel, byte[] data) {
        ProxyPlayer from = (ProxyPlayer) player;
        BackendServer.Link link = from.link;
        if (REGISTER.equals(channel)) {
            List<ChannelIdentifier> ids = new ArrayList<>();
            for (String name : new String(data, StandardCharsets.UTF_8).split("\0")) {
                if (!from.channels.contains(name)) from.channels.add(name);
                ids.add(MinecraftChannelIdentifier.from(name));
            }
            events.fire(new PlayerChannelRegisterEvent(from, ids));
        } else if (channels.contains(channel)) {
            PluginMessageEvent event = events.fire(
                    new PluginMessageEvent(from, link, MinecraftChannelIdentifier.from(channel), data));
            if (!event.getResult().isAllowed()) return;
        }
        if (link != null) link.server().backend.pluginMessage(from.getUniqueId(), channel, data);
    }

    boolean fromBackend(BackendServer server, UUID id, String channel, byte[] data) {
        ProxyPlayer to = players.get(id);
        BackendServer.Link link = to == null ? null : to.link;
        if (link == null || link.server() != server) return false;
        if (channels.contains(channel)) {
            PluginMessageEvent event = events.fire(
                    new PluginMessageEvent(link, to, MinecraftChannelIdentifier.from(channel), data));
            if (!event.getResult().isAllowed()) return true;
        }
        toClient(to, channel, data);
        return true;
    }

    /** Hands a plugin message to the player's client; a vanilla client ignores teho:api. */
    boolean toClient(ProxyPlayer player, String channel, byte[] data) {
        if (!player.active) return false;
        if (player.client() != null && "teho:api".equals(channel)) player.client().fromServer(data);
        return true;
    }

    /* ---------------------------------------------------------------------- commands, time */

    public CommandSource console() {
        return console;
    }

    /** Runs a command line ("alias words..."); false when no such command or not permitted. */
    public boolean dispatch(CommandSource source, String line) {
        return commands.execute(source, line);
    }

    /** Tab completion for the last word of a command line. */
    public List<String> suggest(CommandSource source, String line) {
        return commands.suggest(source, line);
    }

    /** Moves the proxy's clock on, running the tasks that fall due. */
    public void tick(long ms) {
        tasks.tick(ms);
    }

    void show(String prefix, Component message) {
        out.accept(prefix + LegacyComponentSerializer.legacySection().serialize(message).replaceAll("\u00a7.", ""));
    }

    /* ---------------------------------------------------------------------- ProxyServer */

    @Override
    public Optional<Player> getPlayer(String username) {
        for (Player player : getAllPlayers()) {
            if (player.getUsername().equalsIgnoreCase(username)) return Optional.of(player);
        }
        return Optional.empty();
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return Optional.ofNullable(players.get(uuid));
    }

    @Override
    public Collection<Player> getAllPlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return ids -> {
            for (ChannelIdentifier id : ids) channels.add(id.getId());
        };
    }

    @Override public CommandManager getCommandManager() { return commands; }
    @Override public EventManager getEventManager() { return events; }
    @Override public Scheduler getScheduler() { return tasks; }
    @Override public ProxyVersion getVersion() { return new ProxyVersion("Velocity", "stand-in", "1.0.0"); }
}
