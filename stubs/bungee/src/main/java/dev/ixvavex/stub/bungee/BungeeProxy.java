// Stand-in for the BungeeCord proxy program behind the real bungeecord-api: not the proxy itself.
// It loads plugins with the API's own PluginManager from the jars in its plugins folder, holds the
// players and their backend connections, posts the events a proxy posts for them, and runs
// scheduled tasks on a clock that is moved by hand (advance).
package dev.ixvavex.stub.bungee;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.event.EventBus;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.introspector.PropertyUtils;

public final class BungeeProxy extends ProxyServer {

    /** A backend server: what the proxy writes to it on a player's connection. */
    public interface Backend {
        void received(ProxiedPlayer player, String channel, byte[] data);

        /** The player's connection to this server closed (a switch away, or a quit). */
        default void left(ProxiedPlayer player) {
        }
    }

    private final File pluginsFolder;
    private final Consumer<String> out;
    private final Logger logger;
    private final PluginManager pluginManager;
    private final BungeeScheduler scheduler = new BungeeScheduler();
    private final Set<String> channels = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<UUID, BungeePlayer> players = new ConcurrentHashMap<>();
    private final List<Consumer<Object>> eventWatchers = new ArrayList<>();
    private final Map<String, ServerInfo> servers = new java.util.LinkedHashMap<>();
    private final Map<ServerInfo, Backend> backends = new ConcurrentHashMap<>();
    private final CommandSender console;

    private BungeeProxy(File pluginsFolder, Consumer<String> out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        Handler printer = new Handler() {
            @Override public void publish(LogRecord record) {
                out.accept("[" + record.getLevel() + "] " + getFormatter().formatMessage(record)
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override public void flush() {
            }

            @Override public void close() {
            }
        };
        printer.setFormatter(new java.util.logging.SimpleFormatter());
        logger.addHandler(printer);
        // The plugin description reader skips keys it does not know, as the proxy's own does.
        PropertyUtils properties = new PropertyUtils();
        properties.setSkipMissingProperties(true);
        Constructor descriptions = new Constructor(PluginDescription.class, new LoaderOptions());
        descriptions.setPropertyUtils(properties);
        EventBus bus = new EventBus(logger) {
            @Override public void post(Object event) {
                for (Consumer<Object> watcher : eventWatchers) {
                    watcher.accept(event);
                }
                super.post(event);
            }
        };
        pluginManager = new PluginManager(this, new Yaml(descriptions), bus, null);
        console = console();
    }

    /** Starts a proxy whose plugins folder is the given one; its log lines go to {@code out}. */
    public static BungeeProxy start(File pluginsFolder, Consumer<String> out) {
        BungeeProxy proxy = new BungeeProxy(pluginsFolder, out);
        try {
            // One proxy program runs per JVM; a new start in the same JVM replaces the last one.
            Field instance = ProxyServer.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException failed) {
            throw new IllegalStateException(failed);
        }
        ProxyServer.setInstance(proxy);
        return proxy;
    }

    /** Loads and enables every plugin jar in the plugins folder, as the proxy does at start. */
    public BungeeProxy loadPlugins() {
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        return this;
    }

    /** Every event posted on the bus, before the listeners get it. */
    public BungeeProxy onEvent(Consumer<Object> watcher) {
        eventWatchers.add(watcher);
        return this;
    }

    /** A backend server the players can be sent to. */
    public ServerInfo server(String name, Backend backend) {
        ServerInfo info = (ServerInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServerInfo.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "getName": return name;
                        case "toString": return "ServerInfo{" + name + "}";
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        default: return unsupported(method.getName());
                    }
                });
        servers.put(name, info);
        backends.put(info, backend);
        return info;
    }

    Backend backend(ServerInfo server) {
        return backends.get(server);
    }

    /**
     * A player logs in. A name starting with '-' joins without the Teho client; the others carry
     * a {@code TehoClient}.
     */
    public BungeePlayer join(String name) {
        boolean vanilla = name.startsWith("-");
        String plain = vanilla ? name.substring(1) : name;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + plain).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        BungeePlayer player = new BungeePlayer(this, plain, id, !vanilla);
        players.put(id, player);
        return player;
    }

    void left(BungeePlayer player) {
        players.remove(player.id());
    }

    /** Moves the clock on, running every task that falls due on the way. */
    public void advance(long ms) {
        scheduler.advance(ms);
    }

    /** The plugin with this name, or null. */
    public Plugin plugin(String name) {
        return pluginManager.getPlugin(name);
    }

    void print(String line) {
        out.accept(line);
    }

    /** The console: it holds every permission and prints what it is sent. */
    private CommandSender console() {
        return (CommandSender) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CommandSender.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "getName":
                        case "toString": return "CONSOLE";
                        case "hasPermission": return true;
                        case "sendMessage":
                            out.accept("[CONSOLE] " + text(args[args.length - 1]));
                            return null;
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        default: return unsupported(method.getName());
                    }
                });
    }

    /** The plain text of a chat argument: a String, a component or an array of components. */
    static String text(Object message) {
        if (message instanceof BaseComponent[]) {
            return BaseComponent.toPlainText((BaseComponent[]) message);
        }
        return message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : String.valueOf(message);
    }

    static Object unsupported(String member) {
        throw new UnsupportedOperationException(member + " is not part of the stand-in proxy");
    }

    /** Disables every plugin, then forgets the players and pending tasks. */
    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (RuntimeException failed) {
                logger.log(java.util.logging.Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), failed);
            }
            pluginManager.unregisterCommands(plugin);
            pluginManager.unregisterListeners(plugin);
            scheduler.cancel(plugin);
        }
        players.clear();
    }

    @Override public void stop(String reason) {
        stop();
    }

    @Override public String getName() {
        return "BungeeCord";
    }

    @Override public String getVersion() {
        return "stand-in";
    }

    @Override public String getTranslation(String key, Object... args) {
        return "no_permission".equals(key) ? "§cYou do not have permission to run this command." : key;
    }

    @Override public Logger getLogger() {
        return logger;
    }

    @Override public Collection<ProxiedPlayer> getPlayers() {
        List<ProxiedPlayer> online = new ArrayList<>();
        for (BungeePlayer player : players.values()) {
            online.add(player.proxied());
        }
        return online;
    }

    @Override public ProxiedPlayer getPlayer(String name) {
        for (BungeePlayer player : players.values()) {
            if (player.name().equalsIgnoreCase(name)) {
                return player.proxied();
            }
        }
        return null;
    }

    @Override public ProxiedPlayer getPlayer(UUID id) {
        BungeePlayer player = players.get(id);
        return player == null ? null : player.proxied();
    }

    @Override public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override public Collection<String> getChannels() {
        return Collections.unmodifiableCollection(new ArrayList<>(channels));
    }

    @Override public CommandSender getConsole() {
        return console;
    }

    @Override public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override public BungeeScheduler getScheduler() {
        return scheduler;
    }

    @Override public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override public ProxyConfig getConfig() {
        return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxyConfig.class},
                (self, method, args) -> "isLogCommands".equals(method.getName()) ? Boolean.FALSE : unsupported(method.getName()));
    }

    @Override public Map<String, ServerInfo> getServers() {
        return Collections.unmodifiableMap(servers);
    }

    @Override public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override public int getOnlineCount() {
        return players.size();
    }

    // Not reached by the plugins this stand-in runs.


    @Override public ConfigurationAdapter getConfigurationAdapter() {
        return (ConfigurationAdapter) unsupported("getConfigurationAdapter");
    }

    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        unsupported("setConfigurationAdapter");
    }

    @Override public ReconnectHandler getReconnectHandler() {
        return (ReconnectHandler) unsupported("getReconnectHandler");
    }

    @Override public void setReconnectHandler(ReconnectHandler handler) {
        unsupported("setReconnectHandler");
    }

    @Override public String getGameVersion() {
        return (String) unsupported("getGameVersion");
    }

    @Override public int getProtocolVersion() {
        return (Integer) unsupported("getProtocolVersion");
    }

    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return (ServerInfo) unsupported("constructServerInfo");
    }

    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return (ServerInfo) unsupported("constructServerInfo");
    }

    @Override public void broadcast(String message) {
        unsupported("broadcast");
    }

    @Override public void broadcast(BaseComponent... message) {
        unsupported("broadcast");
    }

    @Override public void broadcast(BaseComponent message) {
        unsupported("broadcast");
    }

    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        return (Collection<ProxiedPlayer>) unsupported("matchPlayer");
    }

    @Override public Title createTitle() {
        return (Title) unsupported("createTitle");
    }

    @Override public Unsafe unsafe() {
        return (Unsafe) unsupported("unsafe");
    }
}
