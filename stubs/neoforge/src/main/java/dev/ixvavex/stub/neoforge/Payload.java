// Stand-in for NeoForge's record of one registered play payload: its codec, its handler and the
// directions it may travel.
package dev.ixvavex.stub.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public record Payload(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
        IPayloadHandler<?> handler, String version, boolean optional, boolean toServer, boolean toClient) {
}
