/*
 * Adapts the shared PlatformBridge contract to a Fabric dedicated server. Player lookups, frame
 * sends, display names and the server name all read a server reference that stays null until it is
 * set, and each falls back to a default before then. Delayed tasks wait on a private daemon timer
 * thread and are then handed to the server thread through execute, and shutdown stops that timer.
 */
package dev.ixvavex.api.fabric;

import dev.ixvavex.api.common.PlatformBridge;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Fabric side of the shared server host: player lookup, frame sending, scheduling and logging. */
final class FabricBridge implements PlatformBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("TehoAPI");

    /**
     * Volatile because it is written from a lifecycle callback and read from the timer thread;
     * each reader copies it into a local once, so the null check and the later use see the same
     * value.
     */
    private volatile MinecraftServer server;

    private final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "TehoAPI timer");
                // Daemon, so a pending delay cannot keep the JVM running if shutdown is never
                // reached.
                thread.setDaemon(true);
                return thread;
            });

    void server(MinecraftServer server) {
        this.server = server;
    }

    MinecraftServer server() {
        return server;
    }

    ServerPlayer find(UUID id) {
        MinecraftServer current = server;
        // Null both when the server is not yet set and when the player is not online.
        return current == null ? null : current.getPlayerList().getPlayer(id);
    }

    void shutdown() {
        // shutdownNow discards tasks still waiting, so a delayed task queued before stop never
        // runs.
        timer.shutdownNow();
    }

    @Override
    public void send(UUID player, byte[] frame) {
        ServerPlayer handle = find(player);
        // Sends only to an online player whose client has registered the API channel; otherwise
        // the frame is dropped without notice.
        if (handle != null && ServerPlayNetworking.canSend(handle, FramePayload.API)) {
            ServerPlayNetworking.send(handle, new FramePayload(FramePayload.API, frame));
        }
    }

    @Override
    public boolean online(UUID player) {
        return find(player) != null;
    }

    @Override
    public String name(UUID player) {
        ServerPlayer handle = find(player);
        // An offline player falls back to the UUID string, so a non-null id never yields null.
        return handle == null ? player.toString() : handle.getScoreboardName();
    }

    @Override
    public String serverName() {
        MinecraftServer current = server;
        return current == null ? "Fabric" : current.getMotd();
    }

    @Override
    public void runLater(UUID player, Runnable task, long millis) {
        // The delay is clamped to at least 1 ms, so zero or negative values still go through the
        // timer; for example, -5 becomes 1. If the server is null when the delay ends, the task is
        // skipped, not retried.
        timer.schedule(() -> {
            MinecraftServer current = server;
            if (current != null) current.execute(task);
        }, Math.max(1, millis), TimeUnit.MILLISECONDS);
    }

    @Override
    public void info(String message) {
        LOGGER.info(message);
    }

    @Override
    public void warn(String message, Throwable failure) {
        if (failure == null) {
            LOGGER.warn(message);
        } else {
            LOGGER.warn(message, failure);
        }
    }
}
