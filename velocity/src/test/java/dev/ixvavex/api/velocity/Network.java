package dev.ixvavex.api.velocity;

import com.velocitypowered.api.event.Subscribe;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.ServerHost;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.velocity.BackendServer;
import dev.ixvavex.stub.velocity.ProxyPlayer;
import dev.ixvavex.stub.velocity.VelocityProxy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A network as the plugin runs in it: the stand-in proxy with the plugin loaded from its
 * descriptor, players each running a stand-in client, and backend servers running the project's
 * backend side ({@link ServerHost}), all on the proxy's clock. The lobby starts before the plugin,
 * so the plugin's core is the one installed as the API.
 */
final class Network implements AutoCloseable {
    static final String SECRET = "a-shared-proxy-secret";

    final Path dir;
    /** Everything the proxy showed: its log, the plugin's log, replies. */
    final List<String> out = Collections.synchronizedList(new ArrayList<>());
    /** Every event posted on the proxy. */
    final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    final VelocityProxy proxy;
    final Backend lobby;
    final Object plugin;

    /**
     * Starts the network. The proxy config is the bundled one with the secret set, then
     * {@code yaml}; with null none is written, so the plugin copies its default.
     */
    Network(Path dir, String yaml) throws IOException {
        this.dir = Files.createDirectories(dir);
        proxy = new VelocityProxy(dir, out::add);
        lobby = new Backend("lobby", SECRET);
        Path config = proxy.dataDirectory("teho-api").resolve("config.yml");
        if (yaml != null) {
            Files.createDirectories(config.getParent());
            Files.writeString(config, resource("/config.yml").replace("secret: \"\"", "secret: \"" + SECRET + "\"") + yaml);
        }
        plugin = proxy.load(getClass().getClassLoader());
        proxy.subscribe(new Object() {
            @Subscribe
            public void on(Object event) {
                events.add(event);
            }
        });
        proxy.start();
    }

    static String resource(String name) throws IOException {
        try (InputStream in = Network.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A player joins on the server and the hello grace passes; a name starting with - has no client. */
    ProxyPlayer join(String name, Backend server, String... permissions) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        TehoClient client = name.startsWith("-") ? null : new TehoClient(name, id, proxy.clientChannel(id));
        ProxyPlayer player = proxy.join(name, id, client, server.server).permit(permissions);
        proxy.tick(1000);
        return player;
    }

    <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        synchronized (events) {
            for (Object event : events) if (type.isInstance(event)) found.add(type.cast(event));
        }
        return found;
    }

    boolean shown(String text) {
        synchronized (out) {
            return out.stream().anyMatch(line -> line.contains(text));
        }
    }

    @Override
    public void close() {
        proxy.shutdown();
        lobby.host.stop();
    }

    /** A backend server: what reaches it goes to its ServerHost, what it sends passes the proxy. */
    final class Backend implements PlatformBridge, BackendServer.Backend {
        final ServerHost host;
        final BackendServer server;
        final Map<UUID, String> names = new ConcurrentHashMap<>();
        /** The backend's log, and "channel" for each plugin message that reached it. */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        /** The backend's listener calls, as "ready Name" or "event kind target value". */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        Backend(String name, String secret) throws IOException {
            Path config = dir.resolve(name + ".json");
            Files.writeString(config, resource("/teho-api-default.json")
                    .replace("\"secret\": \"\"", "\"secret\": \"" + secret + "\""));
            host = new ServerHost(this, config, player -> names.entrySet().stream()
                    .filter(entry -> entry.getValue().equalsIgnoreCase(player)).map(Map.Entry::getKey)
                    .findFirst().orElse(null), (player, node) -> false);
            server = proxy.server(name, this);
            host.start(new TehoListener() {
                @Override
                public void onReady(TehoPlayer teho) {
                    calls.add("ready " + teho.name());
                }

                @Override
                public void onEvent(TehoPlayer teho, String kind, String target, String value) {
                    calls.add("event " + kind + " " + target + " " + value);
                }
            });
        }

        @Override
        public void join(UUID player, String name) {
            names.put(player, name);
        }

        @Override
        public void pluginMessage(UUID player, String channel, byte[] data) {
            log.add(channel);
            if (channel.equals("teho:proxy")) host.onProxyFrame(player, data);
            else if (channel.equals("teho:api")) host.onFrame(player, data);
            else if (channel.equals("minecraft:register")) {
                host.onChannelsRegistered(player, List.of(new String(data, StandardCharsets.UTF_8).split("\0")));
            }
        }

        @Override
        public void quit(UUID player) {
            host.onQuit(player);
            names.remove(player);
        }

        @Override public void send(UUID player, byte[] data) { server.send(player, "teho:api", data); }
        @Override public boolean online(UUID player) { return names.containsKey(player); }
        @Override public String name(UUID player) { return names.getOrDefault(player, player.toString()); }
        @Override public String serverName() { return "backend"; }
        @Override public void info(String message) { log.add(message); }
        @Override public void warn(String message, Throwable cause) { log.add("WARN " + message); }

        @Override
        public void runLater(UUID player, Runnable task, long delay) {
            proxy.getScheduler().buildTask(this, task).delay(delay, TimeUnit.MILLISECONDS).schedule();
        }
    }
}
