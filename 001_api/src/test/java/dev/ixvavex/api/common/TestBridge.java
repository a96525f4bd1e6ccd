package dev.ixvavex.api.common;

import dev.ixvavex.api.protocol.Chunk;
import dev.ixvavex.api.protocol.Chunking;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.TehoProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/** A platform for tests: players by name, tasks run at once, frames handed to a sink. */
final class TestBridge implements PlatformBridge {
    final Map<UUID, String> names = new ConcurrentHashMap<>();
    final List<String> log = new ArrayList<>();
    /** Where frames to players go; by default they are decoded into {@link #received}. */
    BiConsumer<UUID, byte[]> sink = this::decode;
    final Map<UUID, List<Message>> received = new ConcurrentHashMap<>();
    private final Chunking chunks = new Chunking();

    UUID join(String name) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes());
        names.put(id, name);
        return id;
    }

    List<Message> received(UUID player) {
        return received.computeIfAbsent(player, p -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    <T extends Message> T last(UUID player, Class<T> type) {
        List<Message> list = received(player);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type.isInstance(list.get(i))) return (T) list.get(i);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + list);
    }

    private void decode(UUID player, byte[] frame) {
        Message message = TehoProtocol.decode(frame);
        if (message instanceof Chunk chunk) {
            byte[] whole = chunks.accept(chunk, System.currentTimeMillis());
            if (whole == null) return;
            message = Chunking.decodeWhole(whole);
        }
        received(player).add(message);
    }

    @Override public void send(UUID player, byte[] data) { sink.accept(player, data); }
    @Override public boolean online(UUID player) { return names.containsKey(player); }
    @Override public String name(UUID player) { return names.getOrDefault(player, "?"); }
    @Override public String serverName() { return "test"; }
    @Override public void runLater(UUID player, Runnable task, long delay) { task.run(); }
    @Override public synchronized void info(String message) { log.add(message); }
    @Override public synchronized void warn(String message, Throwable cause) { log.add("WARN " + message + (cause == null ? "" : " " + cause)); }
}
