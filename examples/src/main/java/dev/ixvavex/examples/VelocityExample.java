/*
 * Starts a Velocity proxy with the plugin loaded from its built jar, one lobby backend running
 * `ServerHost`, and a token service, then joins one player per argument and runs each
 * standard-input line. The plugin's config.yml and the lobby's teho-api.json both get the same
 * `SECRET`, service URL and `SERVER_KEY` put into their defaults. A daemon thread only copies
 * input lines into a queue. The main thread polls that queue and advances the proxy clock by the
 * wall time that has passed, so proxy tasks and the lobby's `runLater` tasks all run on the main
 * thread. After the `END` sentinel the proxy, then the lobby host, then the service are stopped.
 */
package dev.ixvavex.examples;

import com.velocitypowered.api.event.Subscribe;

import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.ServerHost;
import dev.ixvavex.api.common.TehoCore;
import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.velocity.BackendServer;
import dev.ixvavex.stub.velocity.ProxyPlayer;
import dev.ixvavex.stub.velocity.VelocityProxy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Velocity plugin in the stand-in proxy: loaded from its jar by its velocity-plugin.json, one
 * backend server behind it running the project's backend side with the same proxy.secret, the
 * hosted service stand-in, and one player per argument (a name starting with - has no Teho
 * client). Reads commands from standard input until its end, then stops the proxy.
 */
public final class VelocityExample {
    /**
     * The same value goes into both the plugin's and the lobby's config.
     */
    static final String SECRET = "example-proxy-secret";
    static final String SERVER_KEY = "example-server-key";
    /**
     * Queued after the last input line, so the main loop can tell end of input from a 20 ms poll
     * that found nothing.
     */
    static final String END = "\0end";

    public static void main(String[] args) throws Exception {
        Path root = Files.createTempDirectory("teho-velocity");
        TehoBackend service = TehoBackend.start(0).serverKey(SERVER_KEY, 10);
        VelocityProxy proxy = new VelocityProxy(root, System.out::println);
        // The lobby registers itself with the proxy as "lobby" and starts its host before the
        // plugin is loaded.
        Lobby lobby = new Lobby(proxy, root.resolve("lobby/teho-api.json"), service.url());

        // The plugin's own default config, with the shared secret and the hosted service.
        ClassLoader plugin = VelocityProxy.pluginLoader(jar());
        Path config = proxy.dataDirectory("teho-api").resolve("config.yml");
        Files.createDirectories(config.getParent());
        // Every `secret: ""` is filled, but only the first `url: ""` and the first `key: ""`; for
        // example, `secret: ""` becomes `secret: "example-proxy-secret"`.
        Files.writeString(config, resource(plugin, "config.yml").replace("secret: \"\"", "secret: \"" + SECRET + "\"")
                .replaceFirst("url: \"\"", "url: \"" + service.url() + "\"").replaceFirst("key: \"\"", "key: \"" + SERVER_KEY + "\""));
        proxy.load(plugin);
        // The `Object` parameter lets this listener receive every event; the filter drops events
        // by package name.
        proxy.subscribe(new Object() {
            @Subscribe
            public void on(Object event) {
                // The proxy's own events are left out; the plugin's are shown with their fields.
                if (!event.getClass().getName().startsWith("com.velocitypowered.")) System.out.println("[event] " + describe(event));
            }
        });
        proxy.start();
        System.out.println("[example] data under " + root);

        for (String arg : args) {
            String name = arg.startsWith("-") ? arg.substring(1) : arg;
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            TehoClient client = arg.startsWith("-") ? null
                    : new TehoClient(name, id, proxy.clientChannel(id)).tokens(service::issue).log(System.out::println);
            // Each player joins directly into the lobby with `tehoapi.admin`; a name starting with
            // "-" joins with a null client.
            proxy.join(name, id, client, lobby.server).permit("tehoapi.admin");
        }
        // The hello grace passes: the proxy asks each client to say hello.
        proxy.tick(TehoCore.HELLO_GRACE_MS);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // `readLine` blocks, so it runs apart from the main loop; being a daemon, the thread does
        // not keep the JVM alive once main returns.
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
                // Input ends here.
            }
            // Added after normal end of input and after an `IOException` alike, so the loop always
            // gets an end.
            lines.add(END);
        });
        input.setDaemon(true);
        input.start();
        // Everything runs on this thread; the proxy's clock follows the wall clock between lines.
        long start = System.nanoTime();
        long ticked = 0;
        while (true) {
            // The 20 ms timeout keeps the clock moving with no input, so timers still fire.
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            // Milliseconds since start; only the difference is ticked. For example, with `ticked`
            // at 1500 and `now` at 1520 the proxy advances 20 ms, before the line is run, so a
            // command sees the current clock.
            long now = (System.nanoTime() - start) / 1_000_000;
            proxy.tick(now - ticked);
            ticked = now;
            if (END.equals(line)) break;
            if (line != null && !line.isBlank()) run(proxy, line.trim());
        }
        proxy.shutdown();
        lobby.host.stop();
        service.stop();
    }

    /** "tehoapi ..." as the console, "@Name tehoapi ..." as that player, "@Name !words" by their client. */
    static void run(VelocityProxy proxy, String line) {
        System.out.println("> " + line);
        if (!line.startsWith("@")) {
            // One leading slash is removed, so "/tehoapi list" runs as "tehoapi list"; a false
            // result from `dispatch` is reported.
            if (!proxy.dispatch(proxy.console(), line.replaceFirst("^/", ""))) System.out.println("[proxy] Unknown command: " + line);
            return;
        }
        // "@Alex" alone gives an empty rest.
        String[] parts = line.substring(1).split(" ", 2);
        // The cast reaches `client()`, which the proxy's player interface does not offer.
        ProxyPlayer player = (ProxyPlayer) proxy.getPlayer(parts[0]).orElse(null);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        if (player == null) {
            System.out.println("[proxy] No player " + parts[0]);
        } else if (rest.startsWith("!")) {
            System.out.println("[" + player.getUsername() + "] "
                    + (player.client() == null ? "has no Teho client" : player.client().act(rest.substring(1))));
        } else if (!proxy.dispatch(player, rest.replaceFirst("^/", ""))) {
            System.out.println("[proxy] Unknown command or no permission: " + rest);
        }
    }

    static Path jar() throws Exception {
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("velocity/target"), "teho-velocity-*.jar")) {
            // Returns the first match; `DirectoryStream` has no set order, so with several jars
            // any of them may be chosen.
            for (Path jar : jars) return jar;
        }
        throw new IllegalStateException("No velocity/target/teho-velocity-*.jar: build the project first");
    }

    static String resource(ClassLoader loader, String name) throws Exception {
        // A missing resource gives a null stream and so a `NullPointerException`.
        try (InputStream in = loader.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** SimpleName{field=value, ...} from the event's getters. */
    static String describe(Object event) {
        StringBuilder text = new StringBuilder(event.getClass().getSimpleName()).append('{');
        Method[] getters = event.getClass().getMethods();
        // Sorting gives a fixed field order, for example `Ready{Player=..., Teho=true}`.
        Arrays.sort(getters, Comparator.comparing(Method::getName));
        for (Method getter : getters) {
            if (getter.getParameterCount() > 0 || getter.getDeclaringClass() == Object.class
                    || !getter.getName().matches("(get|is)[A-Z].*")) continue;
            try {
                // The comma is left out right after the opening brace; the `get` or `is` prefix is
                // removed, so `isTeho` shows as `Teho`.
                text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ")
                        .append(getter.getName().replaceFirst("^(get|is)", "")).append('=').append(getter.invoke(event));
            } catch (ReflectiveOperationException failed) {
                // A failing getter adds only '?', without its name.
                text.append('?');
            }
        }
        return text.append('}').toString();
    }

    /** The backend server: the project's backend side (ServerHost) behind the proxy. */
    static final class Lobby implements PlatformBridge, BackendServer.Backend {
        /**
         * Joined players' names by UUID; this map also answers `online`, `name` and the host's
         * name lookup.
         */
        final Map<UUID, String> names = new ConcurrentHashMap<>();
        final VelocityProxy proxy;
        final BackendServer server;
        final ServerHost host;

        Lobby(VelocityProxy proxy, Path config, String serviceUrl) throws Exception {
            this.proxy = proxy;
            Files.createDirectories(config.getParent());
            Files.writeString(config, resource(ServerHost.class.getClassLoader(), "teho-api-default.json")
                    .replace("\"secret\": \"\"", "\"secret\": \"" + SECRET + "\"")
                    .replaceFirst("\"url\": \"\"", "\"url\": \"" + serviceUrl + "\"")
                    .replaceFirst("\"key\": \"\"", "\"key\": \"" + SERVER_KEY + "\""));
            server = proxy.server("lobby", this);
            // The name lookup scans for the first case-insensitive match and returns null for
            // none; the last function answers false for every player and node.
            host = new ServerHost(this, config, player -> names.entrySet().stream()
                    .filter(entry -> entry.getValue().equalsIgnoreCase(player)).map(Map.Entry::getKey)
                    .findFirst().orElse(null), (player, node) -> false);
            host.start(null);
        }

        @Override
        public void join(UUID player, String name) {
            names.put(player, name);
            System.out.println("[lobby] " + name + " joined");
        }

        @Override
        public void pluginMessage(UUID player, String channel, byte[] data) {
            System.out.println("[lobby] <- " + channel + " from " + name(player) + " (" + data.length + " bytes)");
            // Only these three channels are passed to the host, and any other channel is only
            // logged; a register payload is split on NUL, so "teho:api\0teho:proxy" gives both
            // names.
            if (channel.equals("teho:proxy")) host.onProxyFrame(player, data);
            else if (channel.equals("teho:api")) host.onFrame(player, data);
            else if (channel.equals("minecraft:register")) {
                host.onChannelsRegistered(player, List.of(new String(data, StandardCharsets.UTF_8).split("\0")));
            }
        }

        @Override
        public void quit(UUID player) {
            // The host is told before the name is removed, so `name()` still gives the player's
            // name while `onQuit` runs.
            host.onQuit(player);
            System.out.println("[lobby] " + names.remove(player) + " left");
        }

        @Override public void send(UUID player, byte[] data) { server.send(player, "teho:api", data); }
        @Override public boolean online(UUID player) { return names.containsKey(player); }
        /**
         * An unknown player is named by its UUID string.
         */
        @Override public String name(UUID player) { return names.getOrDefault(player, player.toString()); }
        @Override public String serverName() { return "lobby"; }
        @Override public void info(String message) { System.out.println("[lobby] " + message); }
        @Override public void warn(String message, Throwable cause) { System.out.println("[lobby] WARN " + message + (cause == null ? "" : ": " + cause)); }

        /** The backend's tasks run on the proxy's clock, so one thread drives both. */
        @Override
        public void runLater(UUID player, Runnable task, long delay) {
            // The player argument is not used; the delay is taken as milliseconds and runs only
            // when the main thread ticks the proxy.
            proxy.getScheduler().buildTask(this, task).delay(delay, TimeUnit.MILLISECONDS).schedule();
        }
    }
}
