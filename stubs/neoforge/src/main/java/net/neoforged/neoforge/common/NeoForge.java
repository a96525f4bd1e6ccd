// Stand-in for NeoForge's game event bus, a real net.neoforged:bus built as the loader builds it:
// shut until the loader starts it, and refusing mod-bus events.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().startShutdown().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type + " is a mod bus event and cannot go on the game bus");
        }
    }).build();

    private NeoForge() {
    }
}
