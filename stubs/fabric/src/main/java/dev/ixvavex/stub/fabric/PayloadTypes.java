// Stand-in for Fabric API's payload type registry of one direction: a codec per channel, each
// channel registered once.
package dev.ixvavex.stub.fabric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypes implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
    private final Map<Identifier, CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ?>> types =
            new ConcurrentHashMap<>();

    @Override
    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> entry = new CustomPacketPayload.TypeAndCodec<>(type, codec);
        if (types.putIfAbsent(type.id(), entry) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
        return entry;
    }

    /** Null when the channel is not registered in this direction. */
    public CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ?> get(Identifier channel) {
        return types.get(channel);
    }
}
