/*
 * Declares four Fabric events that carry Teho client callbacks together with the player's
 * ServerPlayer handle. Each event is array-backed: its invoker loops over the registered listeners
 * and calls each in turn with the same arguments. TehoFabric fires these events from its listener
 * methods, only for players found online.
 */
package dev.ixvavex.api.fabric;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.StaffTool;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

/** Fabric event bus for TehoApi listeners. The handle is the raw
 *  Fabric {@link ServerPlayer}; the protocol data sits next to it. */
public final class TehoFabricEvents {

    /** The player's Teho client is ready. */
    public static final Event<Ready> READY = EventFactory.createArrayBacked(Ready.class,
            listeners -> (player, handle) -> {
                // A listener that throws ends the loop, so later listeners miss that event; the
                // other three invokers behave the same way.
                for (Ready listener : listeners) listener.onReady(player, handle);
            });

    /** An event reported by the client. */
    public static final Event<ClientEvent> CLIENT_EVENT = EventFactory.createArrayBacked(ClientEvent.class,
            listeners -> (player, handle, kind, key, value) -> {
                for (ClientEvent listener : listeners) listener.onClientEvent(player, handle, kind, key, value);
            });

    /** A consent prompt was answered. */
    public static final Event<Consent> CONSENT = EventFactory.createArrayBacked(Consent.class,
            listeners -> (player, handle, kind, items, granted) -> {
                for (Consent listener : listeners) listener.onConsent(player, handle, kind, items, granted);
            });

    /** The player toggled a staff-mode tool. */
    public static final Event<StaffToolChanged> STAFF_TOOL = EventFactory.createArrayBacked(StaffToolChanged.class,
            listeners -> (player, handle, tool, enabled) -> {
                for (StaffToolChanged listener : listeners) listener.onStaffTool(player, handle, tool, enabled);
            });

    /**
     * Holds only static events, so it is never instantiated.
     */
    private TehoFabricEvents() {
    }

    @FunctionalInterface
    public interface Ready {
        /**
         * handle is always an online player, since TehoFabric fires this only after finding one.
         */
        void onReady(TehoPlayer player, ServerPlayer handle);
    }

    @FunctionalInterface
    public interface ClientEvent {
        void onClientEvent(TehoPlayer player, ServerPlayer handle, String kind, String key, String value);
    }

    @FunctionalInterface
    public interface Consent {
        /**
         * granted is true when the player accepted and false when they declined, matching the
         * wording TehoFabric logs.
         */
        void onConsent(TehoPlayer player, ServerPlayer handle, String kind, List<String> items, boolean granted);
    }

    @FunctionalInterface
    public interface StaffToolChanged {
        void onStaffTool(TehoPlayer player, ServerPlayer handle, StaffTool tool, boolean enabled);
    }
}
