package dev.ixvavex.examples;

import dev.ixvavex.api.common.PlatformBridge;
import dev.ixvavex.api.common.ServerHost;
import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.bungee.BungeePlayer;
import dev.ixvavex.stub.bungee.BungeeProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * The BungeeCord plugin on the stand-in proxy, with one backend server behind it that runs the
 * project's backend side ({@link ServerHost}) with the same {@code proxy.secret}.
 * {@code bash examples/run Bungee Alex -Bob}: each player (a '-' joins without Teho, every one
 * holds tehoapi.admin) logs in, connects to the backend and registers teho:api; then each line of
 * standard input runs {@code tehoapi <args>} as the console, {@code @Name tehoapi <args>} as that
 * player, or {@code @Name !<words>} as that player's client action; each line moves the clock one
 * second. At the end of input the proxy stops, which disables the plugin.
 */
public final class BungeeExample {

    private static final String SECRET = "bungee-example-secret-2f9c";
    private static final String SERVER_KEY = "bungee-example-server";

    public static void main(String[] args) throws Exception {
        File jar = new File("bungee/target/teho-bungee-1.0.0.jar");
        Path work = Files.createTempDirectory("teho-bungee-example");
        TehoBackend service = TehoBackend.start(0).serverKey(SERVER_KEY, 100);

        // The proxy's plugins folder holds the plugin jar and the plugin's config: its bundled
        // default with the shared secret and the hosted service filled in.
        File plugins = work.resolve("proxy/plugins").toFile();
        Files.createDirectories(plugins.toPath().resolve("TehoAPI"));
        Files.copy(jar.toPath(), plugins.toPath().resolve(jar.getName()));
        try (JarFile file = new JarFile(jar); InputStream defaults = file.getInputStream(file.getEntry("config.yml"))) {
            String config = new String(defaults.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("secret: \"\"", "secret: \"" + SECRET + "\"")
                    .replace("backend:\n  url: \"\"\n  key: \"\"",
                            "backend:\n  url: \"" + service.url() + "\"\n  key: \"" + SERVER_KEY + "\"");
            Files.writeString(plugins.toPath().resolve("TehoAPI/config.yml"), config);
        }

        BungeeProxy proxy = BungeeProxy.start(plugins, BungeeExample::print);
        proxy.onEvent(event -> {
            if (event.getClass().getName().startsWith("dev.ixvavex.")) {
                print("[event] " + describe(event));
            }
        });

        // The backend server: its config file names the same secret, its frames to a player go
        // back through the proxy, and its tasks run on the example's clock.
        Path backendConfig = work.resolve("backend/teho-api.json");
        Files.createDirectories(backendConfig.getParent());
        Files.writeString(backendConfig, "{\"server-name\": \"lobby\", \"proxy\": {\"secret\": \"" + SECRET + "\"},"
                + " \"backend\": {\"url\": \"" + service.url() + "\", \"key\": \"" + SERVER_KEY + "\"}}");
        Map<UUID, BungeePlayer> onBackend = new LinkedHashMap<>();
        ServerHost backend = new ServerHost(new PlatformBridge() {
            @Override public void send(UUID player, byte[] data) {
                BungeePlayer target = onBackend.get(player);
                if (target != null) {
                    target.fromBackend("teho:api", data);
                }
            }
            @Override public boolean online(UUID player) { return onBackend.containsKey(player); }
            @Override public String name(UUID player) {
                BungeePlayer target = onBackend.get(player);
                return target == null ? player.toString() : target.name();
            }
            @Override public String serverName() { return "lobby"; }
            @Override public void runLater(UUID player, Runnable task, long delay) {
                proxy.getScheduler().schedule(null, task, delay, TimeUnit.MILLISECONDS);
            }
            @Override public void info(String message) { print("[backend] " + message); }
            @Override public void warn(String message, Throwable cause) {
                print("[backend] WARNING " + message + (cause == null ? "" : ": " + cause));
            }
        }, backendConfig, name -> {
            ProxiedPlayer found = proxy.getPlayer(name);
            return found == null ? null : found.getUniqueId();
        }, (player, node) -> false);
        backend.start(null);
        Map<String, BungeePlayer> players = new LinkedHashMap<>();
        ServerInfo lobby = proxy.server("lobby", new BungeeProxy.Backend() {
            @Override public void received(ProxiedPlayer player, String channel, byte[] data) {
                print("[backend] <- " + player.getName() + " on " + channel + " (" + data.length + " bytes)");
                if ("teho:proxy".equals(channel)) {
                    backend.onProxyFrame(player.getUniqueId(), data);
                } else if ("teho:api".equals(channel)) {
                    backend.onFrame(player.getUniqueId(), data);
                } else if ("minecraft:register".equals(channel)) {
                    backend.onChannelsRegistered(player.getUniqueId(),
                            Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\0")));
                }
            }

            @Override public void left(ProxiedPlayer player) {
                onBackend.remove(player.getUniqueId());
                backend.onQuit(player.getUniqueId());
            }
        });

        // The proxy loads the plugin after the backend started, so the plugin's core is the API
        // that this JVM's TehoApi.get() returns.
        proxy.loadPlugins();
        for (String name : args) {
            BungeePlayer player = proxy.join(name).permit("tehoapi.admin");
            players.put(player.name().toLowerCase(), player);
            if (player.client() != null) {
                player.client().tokens(service::issue).log(BungeeExample::print);
            }
            onBackend.put(player.id(), player);
            player.connect(lobby);
            if (player.client() != null) {
                player.register("teho:api");
            }
            proxy.advance(1000);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            print("> " + line);
            if (line.startsWith("@")) {
                int space = line.indexOf(' ');
                BungeePlayer player = players.get(line.substring(1, space < 0 ? line.length() : space).toLowerCase());
                String rest = space < 0 ? "" : line.substring(space + 1).trim();
                if (player == null) {
                    print("No such player");
                } else if (rest.startsWith("!")) {
                    print(player.client() == null ? "No Teho client" : "[" + player.name() + "] " + player.client().act(rest.substring(1)));
                } else if (!proxy.getPluginManager().dispatchCommand(player.proxied(), rest)) {
                    print("Unknown command");
                }
            } else if (!proxy.getPluginManager().dispatchCommand(proxy.getConsole(), line)) {
                print("Unknown command");
            }
            proxy.advance(1000);
        }
        proxy.stop();
        backend.stop();
        service.stop();
        print("[proxy] stopped");
    }

    /** An event as its class name and its getters' values. */
    private static String describe(Object event) {
        StringBuilder text = new StringBuilder(event.getClass().getSimpleName()).append('{');
        for (Method getter : event.getClass().getMethods()) {
            if (getter.getParameterCount() == 0 && getter.getName().matches("(get|is)[A-Z].*")
                    && !getter.getName().equals("getClass")) {
                try {
                    text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ")
                            .append(getter.getName()).append('=').append(getter.invoke(event));
                } catch (ReflectiveOperationException failed) {
                    text.append(failed);
                }
            }
        }
        return text.append('}').toString();
    }

    private static synchronized void print(String line) {
        System.out.println(line);
    }
}
