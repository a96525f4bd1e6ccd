package dev.ixvavex.api.bukkit;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.stub.bukkit.StubPlayer;
import dev.ixvavex.stub.bukkit.StubServer;
import dev.ixvavex.stub.client.TehoClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in Paper server with the plugin loaded from its plugin.yml (in target/classes), whose
 * players run the client stand-in. Ticks are stepped by hand.
 */
final class TestPaper implements AutoCloseable {
    final Path dir;
    final StubServer server;
    final JavaPlugin plugin;
    final Map<String, TehoClient> clients = new ConcurrentHashMap<>();
    final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /** Signs the clients' identity and integrity tokens; none by default. */
    Function<Map<String, Object>, String> tokens = claims -> "";

    /** Starts with {@code yaml} as the config file, or with the plugin's default when null. */
    TestPaper(Path dir, String yaml) throws Exception {
        this.dir = dir;
        if (yaml != null) {
            Files.writeString(Files.createDirectories(dir.resolve("plugins/TehoAPI")).resolve("config.yml"), yaml);
        }
        server = StubServer.start(dir, line -> { });
        server.watch(events::add);
        plugin = server.load(Path.of("target/classes"));
    }

    /**
     * A player holding these permission nodes joins with a client, which registers teho:api and
     * is greeted a second later.
     */
    TehoClient join(String name, String... nodes) {
        StubPlayer player = server.join(name);
        for (String node : nodes) player.permit(node, true);
        TehoClient client = new TehoClient(name, player.getUniqueId(), frame -> server.fromClient(player, "teho:api", frame))
                .tokens(tokens);
        clients.put(name, client);
        server.register(player, "teho:api", client::fromServer);
        server.ticks(20);
        return client;
    }

    StubPlayer player(String name) {
        return (StubPlayer) server.playerExact(name);
    }

    TehoPlayer teho(String name) {
        return TehoApi.get().player(player(name).getUniqueId()).orElseThrow();
    }

    /** Runs the command line as the console; returns the replies. */
    List<String> console(String line) {
        return run(server.console(), line);
    }

    /** Runs the command line as that player; returns the chat they got meanwhile. */
    List<String> as(String name, String line) {
        return run(player(name), line);
    }

    private List<String> run(CommandSender sender, String line) {
        int before = replies(sender).size();
        server.dispatch(sender, line);
        List<String> all = replies(sender);
        return new ArrayList<>(all.subList(before, all.size()));
    }

    private List<String> replies(CommandSender sender) {
        return sender instanceof StubPlayer ? ((StubPlayer) sender).messages() : server.console().messages();
    }

    <T extends Event> List<T> events(Class<T> type) {
        List<T> out = new ArrayList<>();
        synchronized (events) {
            for (Event event : events) {
                if (type.isInstance(event)) out.add(type.cast(event));
            }
        }
        return out;
    }

    @Override
    public void close() {
        server.stop();
    }
}
