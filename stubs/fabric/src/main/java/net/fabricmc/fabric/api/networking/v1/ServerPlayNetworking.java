// Stand-in for Fabric API's ServerPlayNetworking: receivers of serverbound payloads by channel,
// and sending clientbound ones, encoded with the registered codec.
package net.fabricmc.fabric.api.networking.v1;

import dev.ixvavex.stub.fabric.FabricServer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** False when the channel already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return FabricServer.current().receivers().putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the player's client registered the channel. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.hasChannel(type);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload.TypeAndCodec registered = FabricServer.current().clientbound().get(payload.type().id());
        if (registered == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered clientbound");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registered.codec().encode(buffer, payload);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        player.connection.sendPayload(payload.type().id(), bytes);
    }

    /** Runs on the server thread. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}
