// Stand-in for NeoForge's RegisterPayloadHandlersEvent, posted on each mod's bus: mods register
// their payload channels, codecs and handlers.
package net.neoforged.neoforge.network.event;

import java.util.Map;

import dev.ixvavex.stub.neoforge.Payload;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, Payload> registry;

    public RegisterPayloadHandlersEvent(Map<Identifier, Payload> registry) {
        this.registry = registry;
    }

    /** A registrar for payloads of this network version. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(registry, version, false);
    }
}
