/*
 * Defines the events that TehoSponge posts to Sponge. A shared base carries the Teho session, the
 * online ServerPlayer and a Cause, and four subclasses add data for the handshake, consent
 * answers, staff tool toggles and free-form client signals. Constructors are package-private, so
 * only code in this package creates these events. Each event captures its cause from the server's
 * cause stack at creation, which needs a running server.
 */
package dev.ixvavex.api.sponge;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.StaffTool;

import java.util.List;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.living.player.server.ServerPlayer;
import org.spongepowered.api.event.Cause;
import org.spongepowered.api.event.Event;

/** The Sponge event family posted for Teho players. */
public abstract class TehoSpongeEvent implements Event {

    private final TehoPlayer teho;
    private final ServerPlayer player;
    private final Cause cause;

    TehoSpongeEvent(TehoPlayer teho, ServerPlayer player) {
        this.teho = teho;
        this.player = player;
        // The cause is captured once at construction, so cause() reports what was on the stack
        // when the event was built, not when a listener reads it.
        this.cause = Sponge.server().causeStackManager().currentCause();
    }

    @Override
    public Cause cause() {
        return cause;
    }

    /** @return the acting player's Teho session. */
    public TehoPlayer tehoPlayer() {
        return teho;
    }

    /** @return the acting player. */
    public ServerPlayer player() {
        return player;
    }

    /** The Teho handshake completed. */
    public static final class Ready extends TehoSpongeEvent {
        Ready(TehoPlayer teho, ServerPlayer player) {
            super(teho, player);
        }
    }

    /** A player granted or declined a request. */
    public static final class Consent extends TehoSpongeEvent {
        /**
         * Holds the type string from onConsent.
         */
        private final String scope;
        /**
         * Stored exactly as passed in, without copying, so it is the same list the host handed
         * over.
         */
        private final List<String> items;
        private final boolean granted;

        Consent(TehoPlayer teho, ServerPlayer player, String scope, List<String> items, boolean granted) {
            super(teho, player);
            this.scope = scope;
            this.items = items;
            this.granted = granted;
        }

        public String scope() {
            return scope;
        }

        public List<String> items() {
            return items;
        }

        public boolean granted() {
            return granted;
        }
    }

    /** A player switched a client-side staff tool on or off. */
    public static final class StaffToolChanged extends TehoSpongeEvent {
        private final StaffTool tool;
        private final boolean active;

        /**
         * Here active carries the enabled flag from onStaffTool.
         */
        StaffToolChanged(TehoPlayer teho, ServerPlayer player, StaffTool tool, boolean active) {
            super(teho, player);
            this.tool = tool;
            this.active = active;
        }

        public StaffTool tool() {
            return tool;
        }

        public boolean active() {
            return active;
        }
    }

    /** A Teho-only client signal. */
    public static final class ClientEvent extends TehoSpongeEvent {
        private final String kind;
        private final String target;
        private final String value;

        /**
         * Here kind, target and value receive onEvent's type, subject and detail, in that order.
         */
        ClientEvent(TehoPlayer teho, ServerPlayer player, String kind, String target, String value) {
            super(teho, player);
            this.kind = kind;
            this.target = target;
            this.value = value;
        }

        /** @return the signal kind. */
        public String kind() {
            return kind;
        }

        /** @return the signal's target. */
        public String target() {
            return target;
        }

        /** @return the signal's value. */
        public String value() {
            return value;
        }
    }
}
