package dev.ixvavex.examples;

import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.bukkit.StubPlayer;
import dev.ixvavex.stub.bukkit.StubServer;
import dev.ixvavex.stub.client.TehoClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * The Paper plugin on the stand-in Paper server: loads bukkit's jar from its plugin.yml, joins
 * the players named in the arguments (each with the client stand-in; a name starting with '-'
 * joins without it), then reads lines until end of input:
 * {@code tehoapi <args>} as the console, {@code @Name tehoapi <args>} as that player (every player
 * is an operator here), {@code @Name !<words>} as that player's client action. Prints the server
 * log, the replies, what each client receives and the events the plugin fires; at the end the
 * plugin is disabled.
 */
public final class BukkitExample {
    private static final Path JAR = Path.of("bukkit/target/teho-bukkit-1.0.0.jar");

    public static void main(String[] args) throws Exception {
        TehoBackend backend = TehoBackend.start(0).serverKey("example-server-key", 100);
        Path dir = Files.createTempDirectory("teho-bukkit");
        // backend.url and backend.key point at the service stand-in; every other key is the jar's default.
        Path folder = Files.createDirectories(dir.resolve("plugins/TehoAPI"));
        try (FileSystem jar = FileSystems.newFileSystem(JAR)) {
            Files.writeString(folder.resolve("config.yml"), Files.readString(jar.getPath("config.yml"))
                    .replace("backend:\n  url: \"\"\n  key: \"\"",
                            "backend:\n  url: \"" + backend.url() + "\"\n  key: \"example-server-key\""));
        }
        StubServer server = StubServer.start(dir, line -> System.out.println(ChatColor.stripColor(line)));
        server.watch(event -> {
            if (!event.getClass().getName().startsWith("org.bukkit.")) {
                System.out.println("[Event] " + describe(event));
            }
        });
        server.load(JAR);

        Map<String, TehoClient> clients = new LinkedHashMap<>();
        for (String arg : args) {
            StubPlayer player = server.join(arg.startsWith("-") ? arg.substring(1) : arg).op(true);
            if (arg.startsWith("-")) {
                continue;
            }
            TehoClient client = new TehoClient(player.getName(), player.getUniqueId(),
                    frame -> server.fromClient(player, "teho:api", frame))
                    .tokens(backend::issue).log(System.out::println);
            clients.put(player.getName().toLowerCase(), client);
            server.register(player, "teho:api", client::fromServer);
        }
        server.startClock();
        // Piped input waits for the greetings (the hello request comes a second after joining).
        for (int i = 0; i < 100 && clients.values().stream().anyMatch(client -> client.welcome() == null); i++) {
            Thread.sleep(50);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String command = line.trim();
            if (!command.isEmpty()) {
                // One line at a time on the main thread, after what the previous one caused.
                CompletableFuture<Void> done = new CompletableFuture<>();
                server.submit(() -> {
                    run(server, clients, command);
                    done.complete(null);
                });
                done.join();
            }
        }
        Thread.sleep(1000); // answers still on their way
        server.stop();
        backend.stop();
    }

    private static void run(StubServer server, Map<String, TehoClient> clients, String line) {
        if (!line.startsWith("@")) {
            server.dispatch(server.console(), line);
            return;
        }
        String[] parts = line.substring(1).split(" ", 2);
        Player player = server.playerExact(parts[0]);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        if (player == null) {
            System.out.println("No player " + parts[0]);
        } else if (!rest.startsWith("!")) {
            server.dispatch(player, rest);
        } else if (clients.containsKey(player.getName().toLowerCase())) {
            System.out.println("[" + player.getName() + "] -> " + clients.get(player.getName().toLowerCase()).act(rest.substring(1)));
        } else {
            System.out.println(player.getName() + " has no Teho client");
        }
    }

    /** The event's name and what its getters say. */
    private static String describe(Event event) {
        StringBuilder out = new StringBuilder(event.getClass().getSimpleName()).append('{');
        for (Method getter : event.getClass().getMethods()) {
            String name = getter.getName();
            if (getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class
                    && (name.startsWith("get") || name.startsWith("is"))
                    && !name.equals("getHandlers") && !name.equals("getHandlerList") && !name.equals("getTehoPlayer")) {
                try {
                    out.append(out.charAt(out.length() - 1) == '{' ? "" : ", ").append(name).append('=').append(getter.invoke(event));
                } catch (ReflectiveOperationException unreadable) {
                    out.append(name).append("=?");
                }
            }
        }
        return out.append('}').toString();
    }
}
