// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each play channel, one registry per
// direction; a channel is registered once.
package net.fabricmc.fabric.api.networking.v1;

import dev.ixvavex.stub.fabric.FabricServer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PayloadTypeRegistry<B> {
    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec);

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return FabricServer.current().serverbound();
    }

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return FabricServer.current().clientbound();
    }
}
