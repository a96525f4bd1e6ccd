// Starts the Fabric mod on the stand-in Fabric server: the hosted-service stand-in, the mod loaded
// from fabric's jar by its fabric.mod.json, one player per argument (each with a stand-in
// client, or none when the name starts with "-"), then commands and player actions from standard
// input until its end, and the server's stop.
package dev.ixvavex.examples;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.fabric.FabricPlayer;
import dev.ixvavex.stub.fabric.FabricServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FabricExample {
    static final Identifier API = Identifier.parse("teho:api");
    /**
     * Built with new String so it is a separate object from any line read: the loop in serve
     * compares with != by identity, so typing the words "end of input" does not stop it, and only
     * the reader thread's own END does.
     */
    private static final String END = new String("end of input");

    public static void main(String[] args) throws Exception {
        // The SLF4J simple logger reads this property when it starts up, so setting it before the
        // server exists sends the server's and the mod's log to standard output, mixed in with the
        // example's own prints.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Path game = Files.createTempDirectory("teho-fabric");
        TehoBackend backend = TehoBackend.start(0).serverKey("example-key", 100);
        // The config goes under the game directory that FabricServer is given on the next line,
        // and it is written before the server or the mod is created.
        configure(game.resolve("config/teho-api.json"), backend);

        FabricServer fabric = new FabricServer(game, "Teho example server");
        MinecraftServer server = fabric.server();
        // The mod jar gets its own loader whose parent is the example's loader, so classes both
        // sides share resolve through the parent first.
        URLClassLoader mod = new URLClassLoader(new URL[] { jar(Path.of("fabric/target"), "teho-fabric-").toUri().toURL() },
                FabricExample.class.getClassLoader());
        System.out.println("Loaded mods " + fabric.load(mod));
        // The events class is loaded through the mod's loader so its Event fields are the ones the
        // mod fires on, and the listeners are added before start so events from start onward are
        // printed.
        printEvents(mod.loadClass("dev.ixvavex.api.fabric.TehoFabricEvents"));
        fabric.start();

        ServerLevel overworld = new ServerLevel(Identifier.parse("minecraft:overworld"));
        Map<String, ServerPlayer> players = new LinkedHashMap<>();
        Map<String, TehoClient> clients = new LinkedHashMap<>();
        for (String arg : args) {
            String name = arg.startsWith("-") ? arg.substring(1) : arg;
            // A name-based UUID, so the same name gives the same id on every run; for the argument
            // "-Bob" the name is "Bob" and the id comes from "OfflinePlayer:Bob".
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            // The client's frames go into the server as if this player sent them on teho:api; a
            // name starting with '-' gets no client.
            TehoClient client = arg.startsWith("-") ? null
                    : new TehoClient(name, id, frame -> fabric.receive(id, API, frame)).tokens(backend::issue).log(System.out::println);
            // wire(client) is the other direction, from server to client; with a null client it
            // drops every frame.
            ServerPlayer player = new FabricPlayer(name, id, overworld, new BlockPos(8, 64, -8), 4, wire(client));
            players.put(name, player);
            if (client != null) clients.put(name, client);
            System.out.println(name + " joins" + (client == null ? " without Teho" : ""));
            // A player without a client announces no channels, so the server sees no teho:api for
            // them.
            fabric.join(player, client == null ? List.of() : List.of(API));
        }
        serve(server, players, clients);
        System.out.println("Stopping the server");
        fabric.stop();
        server.runTasks();
        backend.stop();
        System.exit(0);
    }

    /** The wire to a player's client: its teho:api frames, and nothing for a vanilla player. */
    static BiConsumer<Identifier, byte[]> wire(TehoClient client) {
        return (channel, frame) -> {
            if (client != null && channel.equals(API)) client.fromServer(frame);
        };
    }

    /**
     * Waits until the clients are greeted, then runs the lines of standard input until its end. This
     * thread is the server thread: it runs queued tasks between the lines.
     */
    static void serve(MinecraftServer server, Map<String, ServerPlayer> players, Map<String, TehoClient> clients)
            throws InterruptedException {
        // The wait is capped at five seconds, and tasks keep running during it because this thread
        // is the server thread that has to process the greeting.
        long until = System.currentTimeMillis() + 5_000;
        while (clients.values().stream().anyMatch(client -> client.welcome() == null) && System.currentTimeMillis() < until) {
            server.runTasks();
            Thread.sleep(20);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading happens on its own thread so the loop below can run queued tasks every 50 ms
        // even while no input arrives; as a daemon it cannot keep the JVM alive while blocked in
        // readLine.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException failed) {
                System.out.println("Could not read standard input: " + failed);
            }
            // Added both at end of input and after a read error, so serve always returns.
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        // poll returns null after 50 ms without a line; null is not END, so the loop runs tasks
        // and skips run until a real line or END arrives.
        for (String line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) != END; ) {
            server.runTasks();
            if (line != null) run(line.trim(), server, players, clients);
        }
        server.runTasks();
    }

    /** {@code tehoapi <args>} as the console, {@code @Name tehoapi <args>} as that player, {@code @Name !<words>} by that client. */
    private static void run(String line, MinecraftServer server, Map<String, ServerPlayer> players, Map<String, TehoClient> clients) {
        if (line.isEmpty()) return;
        ServerPlayer player = null;
        if (line.startsWith("@")) {
            // Splits off the name at the first whitespace, so "@Alex tehoapi info" gives "Alex"
            // and "tehoapi info". The name lookup is exact and case-sensitive, because players is
            // keyed by the names as given.
            String[] parts = line.substring(1).split("\\s+", 2);
            player = players.get(parts[0]);
            if (player == null) {
                System.out.println("No player called " + parts[0]);
                return;
            }
            line = parts.length > 1 ? parts[1] : "";
            if (line.startsWith("!")) {
                TehoClient client = clients.get(parts[0]);
                System.out.println("[" + parts[0] + "] " + (client == null ? "has no Teho client" : client.act(line.substring(1))));
                return;
            }
        }
        String who = player == null ? "console" : player.getScoreboardName();
        System.out.println(who + "> " + line);
        // The source carries the player, or null for the console. Replies have each '§' and the
        // character after it removed, so "§aDone" prints as "Done".
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player,
                message -> System.out.println("[reply to " + who + "] " + message.getString().replaceAll("§.", ""))), line);
    }

    /** Prints each event the mod fires on its Fabric events. */
    @SuppressWarnings("unchecked")
    private static void printEvents(Class<?> events) throws ReflectiveOperationException {
        for (Field field : events.getFields()) {
            // Only public fields whose type is a Fabric Event are hooked; any other field is
            // skipped.
            if (!Event.class.isAssignableFrom(field.getType())) continue;
            // The listener interface is read from the field's type argument, as in
            // Event<Listener>.
            Class<?> listener = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            ((Event<Object>) field.get(null)).register(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] { listener },
                    (proxy, method, arguments) -> {
                        List<String> shown = new ArrayList<>();
                        for (Object argument : arguments) shown.add(show(argument));
                        System.out.println("[event] TehoFabricEvents." + field.getName() + " " + shown);
                        return null;
                    }));
        }
    }

    /** Players by name, other values as they print. */
    static String show(Object value) {
        return value instanceof TehoPlayer teho ? teho.name()
                : value instanceof ServerPlayer handle ? handle.getScoreboardName() : String.valueOf(value);
    }

    /** The server's config: the mod's defaults, pointed at the service stand-in. */
    static void configure(Path config, TehoBackend backend) throws IOException {
        Files.createDirectories(config.getParent());
        try (InputStream defaults = FabricExample.class.getResourceAsStream("/teho-api-default.json")) {
            // The replace only matches the exact empty backend entry; if the defaults are written
            // any other way, they are copied unchanged.
            Files.writeString(config, new String(defaults.readAllBytes(), StandardCharsets.UTF_8).replace(
                    "\"backend\": {\"url\": \"\", \"key\": \"\"}",
                    "\"backend\": {\"url\": \"" + backend.url() + "\", \"key\": \"example-key\"}"));
        }
    }

    /** The mod or plugin jar a module built. */
    static Path jar(Path target, String prefix) throws IOException {
        try (Stream<Path> files = Files.list(target)) {
            // Matches, for example, "teho-fabric-1.0.0.jar"; Files.list promises no order, so with
            // several matching jars any one of them may be picked.
            return files.filter(file -> file.getFileName().toString().startsWith(prefix) && file.toString().endsWith(".jar"))
                    .findFirst().orElseThrow(() -> new IOException("No " + prefix + "*.jar in " + target + ": build it first"));
        }
    }
}
