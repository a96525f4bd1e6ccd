/*
 * Adapts the running server to the shared PlatformBridge interface. It holds the server set at
 * startup, resolves players by UUID against the live player list, sends frames only to players
 * whose connection has the API channel, and schedules delayed work. A delayed task waits on a
 * single daemon timer thread and is then handed to the server thread via execute, so it runs
 * alongside game logic. If no server is set when the delay ends, the task is dropped, and shutdown
 * stops the timer along with pending tasks.
 */
package dev.ixvavex.api.neoforge;

import dev.ixvavex.api.common.PlatformBridge;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class NeoForgeBridge implements PlatformBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("TehoAPI");

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "TehoAPI timer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Written by the startup listener and read from the timer thread and network handlers, hence
     * volatile; null before startup.
     */
    private volatile MinecraftServer server;

    void server(MinecraftServer server) {
        this.server = server;
    }

    MinecraftServer server() {
        return server;
    }

    ServerPlayer find(UUID id) {
        MinecraftServer current = server;
        return current == null ? null : current.getPlayerList().getPlayer(id);
    }

    void shutdown() {
        timer.shutdownNow();
    }

    @Override
    public void send(UUID uniqueId, byte[] frame) {
        ServerPlayer player = find(uniqueId);
        // Frames for players who are offline or whose connection lacks the API channel are dropped
        // without error.
        if (player != null && player.connection.hasChannel(FramePayload.API)) {
            PacketDistributor.sendToPlayer(player, new FramePayload(FramePayload.API, frame));
        }
    }

    @Override
    public boolean online(UUID uniqueId) {
        return find(uniqueId) != null;
    }

    @Override
    public String name(UUID uniqueId) {
        ServerPlayer player = find(uniqueId);
        // An offline player's name falls back to the UUID string rather than null.
        return player == null ? uniqueId.toString() : player.getScoreboardName();
    }

    @Override
    public String serverName() {
        MinecraftServer current = server;
        // Before startup the server name is the literal NeoForge.
        return current == null ? "NeoForge" : current.getMotd();
    }

    @Override
    public void runLater(UUID uniqueId, Runnable task, long delayMs) {
        // Delays below 1 ms are raised to 1, so 0 or -5 both wait one millisecond before the hop
        // to the server thread.
        timer.schedule(() -> {
            MinecraftServer current = server;
            if (current != null) {
                current.execute(task);
            }
        }, Math.max(1, delayMs), TimeUnit.MILLISECONDS);
    }

    @Override
    public void info(String message) {
        LOGGER.info(message);
    }

    @Override
    public void warn(String message, Throwable error) {
        if (error == null) LOGGER.warn(message);
        else LOGGER.warn(message, error);
    }
}
