// Stand-in for Minecraft's CustomPacketPayload: a payload on a named channel, its type and codec.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.Identifier;

/**
 * B has no ByteBuf bound here, unlike Minecraft's codec method, and createType is absent.
 */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <B, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> encoder,
            StreamDecoder<B, T> decoder) {
        return new StreamCodec<>() {
            @Override public T decode(B buffer) { return decoder.decode(buffer); }
            @Override public void encode(B buffer, T value) { encoder.encode(value, buffer); }
        };
    }

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
