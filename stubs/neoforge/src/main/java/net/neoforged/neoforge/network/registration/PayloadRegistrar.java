// Stand-in for NeoForge's PayloadRegistrar: registers play payloads, each channel once, with the
// directions they may travel.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import dev.ixvavex.stub.neoforge.Payload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Offers only the play-to-server and bidirectional forms; NeoForge's registrar also has
 * playToClient, configuration-phase registration and executesOn.
 */
public class PayloadRegistrar {
    private final Map<Identifier, Payload> registry;
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(Map<Identifier, Payload> registry, String version, boolean optional) {
        this.registry = registry;
        this.version = version;
        this.optional = optional;
    }

    /** A registrar whose payloads clients without them may go without. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(registry, version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(new Payload(type, codec, handler, version, optional, true, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(new Payload(type, codec, handler, version, optional, true, false));
    }

    private PayloadRegistrar register(Payload payload) {
        if (registry.putIfAbsent(payload.type().id(), payload) != null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is already registered");
        }
        return this;
    }
}
