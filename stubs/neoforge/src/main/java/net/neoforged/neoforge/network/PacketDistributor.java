// Stand-in for NeoForge's PacketDistributor: sends payloads to a player, encoded with the codec
// registered for the channel.
package net.neoforged.neoforge.network;

import dev.ixvavex.stub.neoforge.NeoForgeServer;
import dev.ixvavex.stub.neoforge.Payload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        CustomPacketPayload[] all = new CustomPacketPayload[payloads.length + 1];
        all[0] = payload;
        System.arraycopy(payloads, 0, all, 1, payloads.length);
        // Each payload is encoded and sent as its own packet here, whereas NeoForge sends several
        // payloads as one bundle.
        for (CustomPacketPayload each : all) {
            Payload registered = NeoForgeServer.current().payloads().get(each.type().id());
            if (registered == null || !registered.toClient()) {
                throw new IllegalArgumentException("Payload " + each.type().id() + " is not registered to be sent to clients");
            }
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            ((net.minecraft.network.codec.StreamCodec) registered.codec()).encode(buffer, each);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            player.connection.sendPayload(each.type().id(), bytes);
        }
    }
}
