/*
 * Carries a raw byte frame as a custom packet payload under one of two channel types. Its codec
 * writes the bytes with no length prefix and reads back every remaining byte of the buffer.
 */
package dev.ixvavex.api.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

record FramePayload(CustomPacketPayload.Type<FramePayload> type, byte[] data) implements CustomPacketPayload {

    static final CustomPacketPayload.Type<FramePayload> API = new CustomPacketPayload.Type<>(Identifier.parse("teho:api"));
    static final CustomPacketPayload.Type<FramePayload> PROXY = new CustomPacketPayload.Type<>(Identifier.parse("teho:proxy"));

    static StreamCodec<RegistryFriendlyByteBuf, FramePayload> codec(CustomPacketPayload.Type<FramePayload> type) {
        return CustomPacketPayload.codec(
                (FramePayload payload, RegistryFriendlyByteBuf buf) -> buf.writeBytes(payload.data),
                buf -> {
                    // The frame has no length field, so the decoder takes whatever is left in the
                    // buffer; an empty packet yields a zero-length array.
                    byte[] data = new byte[buf.readableBytes()];
                    buf.readBytes(data);
                    return new FramePayload(type, data);
                });
    }
}
