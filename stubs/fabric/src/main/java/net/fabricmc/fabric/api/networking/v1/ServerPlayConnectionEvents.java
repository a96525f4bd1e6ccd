// Stand-in for Fabric API's play connection events: here the disconnect.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Only the DISCONNECT event is here; Fabric API's ServerPlayConnectionEvents also has INIT and
 * JOIN events.
 */
public final class ServerPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, server) -> {
                for (Disconnect listener : listeners) listener.onPlayDisconnect(handler, server);
            });

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
