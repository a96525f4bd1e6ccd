package dev.ixvavex.api.common;

import java.util.UUID;

/** The platform services the common core relies on. */
public interface PlatformBridge {
    /**
     * Delivers an already encoded payload to one player.
     */
    void send(UUID player, byte[] data);

    boolean online(UUID player);

    String name(UUID player);

    /** The host server's name. */
    String serverName();

    /** Runs a task for a player after a delay. */
    void runLater(UUID player, Runnable task, long delay);

    void info(String message);

    void warn(String message, Throwable cause);
}
