/*
 * Wraps one plugin-channel message as an opaque byte array tagged with its channel type, and
 * builds a codec bound to either of the two declared channels.
 */
package dev.ixvavex.api.fabric;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Generic plugin-channel frame; the payload travels as raw bytes. */
record FramePayload(CustomPacketPayload.Type<FramePayload> type, byte[] data) implements CustomPacketPayload {
    static final CustomPacketPayload.Type<FramePayload> API =
            new CustomPacketPayload.Type<>(Identifier.parse("teho:api"));
    /** Proxy-bridge channel. */
    static final CustomPacketPayload.Type<FramePayload> PROXY =
            new CustomPacketPayload.Type<>(Identifier.parse("teho:proxy"));

    /**
     * The encoder writes the bytes with no length prefix, so the decoder takes every readable byte
     * as the frame and stamps the given type onto the result.
     */
    static StreamCodec<RegistryFriendlyByteBuf, FramePayload> codec(CustomPacketPayload.Type<FramePayload> type) {
        return CustomPacketPayload.codec(
                (value, buffer) -> buffer.writeBytes(value.data),
                buffer -> {
                    byte[] bytes = new byte[buffer.readableBytes()];
                    buffer.readBytes(bytes);
                    return new FramePayload(type, bytes);
                });
    }
}
