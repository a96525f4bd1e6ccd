package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.stub.client.TehoClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A server as an adapter joins it: a {@link ServerHost} on a test platform whose players each run
 * a stand-in client. Delayed tasks run at once, so a join goes through the hello request.
 */
final class TestServer implements PlatformBridge {
    final Map<UUID, String> names = new ConcurrentHashMap<>();
    final Map<UUID, TehoClient> clients = new ConcurrentHashMap<>();
    /** Permission nodes held, as "Name node". */
    final Set<String> permissions = ConcurrentHashMap.newKeySet();
    final List<String> log = new ArrayList<>();
    /** Where the console stands for "waypoint": nowhere unless a test says so. */
    java.util.function.Function<String, Waypoint.Builder> here = id -> null;
    final Path config;
    final ServerHost host;

    /** Starts a server whose config file holds {@code json}, or the defaults when null. */
    TestServer(Path dir, String json) {
        config = dir.resolve("teho-api.json");
        try {
            if (json != null) Files.writeString(config, json);
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
        host = new ServerHost(this, config, this::lookup,
                (player, node) -> permissions.contains(names.get(player) + " " + node));
        host.start(null);
    }

    /** A player joins with a client, which registers teho:api and is greeted. */
    TehoClient join(String name) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes());
        TehoClient client = new TehoClient(name, id, frame -> host.onFrame(id, frame));
        names.put(id, name);
        clients.put(id, client);
        host.onChannelsRegistered(id, List.of("teho:api"));
        return client;
    }

    TehoPlayer teho(TehoClient client) {
        return host.core().player(client.id()).orElseThrow();
    }

    /** Runs {@code /tehoapi <line>} as the console; the list gets later replies too. */
    List<String> run(String line) {
        List<String> replies = java.util.Collections.synchronizedList(new ArrayList<>());
        host.admin().execute(new AdminCommand.Sender() {
            @Override public String name() { return "CONSOLE"; }
            @Override public void reply(String text) { replies.add(text); }
            @Override public Waypoint.Builder here(String id) { return here.apply(id); }
        }, "tehoapi", line.split(" "));
        return replies;
    }

    private UUID lookup(String name) {
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) return entry.getKey();
        }
        return null;
    }

    @Override public void send(UUID player, byte[] data) {
        TehoClient client = clients.get(player);
        if (client != null) client.fromServer(data);
    }
    @Override public boolean online(UUID player) { return names.containsKey(player); }
    @Override public String name(UUID player) { return names.getOrDefault(player, "?"); }
    @Override public String serverName() { return "test"; }
    @Override public void runLater(UUID player, Runnable task, long delay) { task.run(); }
    @Override public synchronized void info(String message) { log.add(message); }
    @Override public synchronized void warn(String message, Throwable cause) { log.add("WARN " + message + (cause == null ? "" : " " + cause)); }
}
