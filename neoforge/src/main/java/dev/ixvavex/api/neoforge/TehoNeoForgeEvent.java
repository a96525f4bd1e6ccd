/*
 * Defines the event types posted on the game bus when the core listener reports a player becoming
 * ready, answering a consent prompt, toggling a staff tool or sending a client event. Each carries
 * the TehoPlayer and the online ServerPlayer, and subclasses add the callback's fields as
 * read-only getters. Constructors are package-private, so only this package creates them.
 */
package dev.ixvavex.api.neoforge;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.staff.StaffTool;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/** NeoForge-bus events mirroring the core listener callbacks. */
public abstract class TehoNeoForgeEvent extends Event {
    /**
     * Both fields are set once by the constructor; the player is the online ServerPlayer found
     * when the event was posted.
     */
    private final TehoPlayer teho;
    private final ServerPlayer player;

    TehoNeoForgeEvent(TehoPlayer teho, ServerPlayer player) {
        this.teho = teho;
        this.player = player;
    }

    public TehoPlayer getTehoPlayer() {
        return teho;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * Carries nothing beyond the base pair of players.
     */
    public static final class Ready extends TehoNeoForgeEvent {
        Ready(TehoPlayer teho, ServerPlayer player) {
            super(teho, player);
        }
    }

    public static final class Consent extends TehoNeoForgeEvent {
        private final String scope;
        /**
         * Stores the list reference it was given rather than a copy.
         */
        private final List<String> items;
        private final boolean granted;

        Consent(TehoPlayer teho, ServerPlayer player, String scope, List<String> items, boolean granted) {
            super(teho, player);
            this.scope = scope;
            this.items = items;
            this.granted = granted;
        }

        public String getScope() {
            return scope;
        }

        public List<String> getItems() {
            return items;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    public static final class StaffToolChanged extends TehoNeoForgeEvent {
        private final StaffTool tool;
        private final boolean active;

        StaffToolChanged(TehoPlayer teho, ServerPlayer player, StaffTool tool, boolean active) {
            super(teho, player);
            this.tool = tool;
            this.active = active;
        }

        public StaffTool getTool() {
            return tool;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * The kind, target and value strings are passed through from onEvent unchanged.
     */
    public static final class ClientEvent extends TehoNeoForgeEvent {
        private final String kind;
        private final String target;
        private final String value;

        ClientEvent(TehoPlayer teho, ServerPlayer player, String kind, String target, String value) {
            super(teho, player);
            this.kind = kind;
            this.target = target;
            this.value = value;
        }

        public String getKind() {
            return kind;
        }

        public String getTarget() {
            return target;
        }

        public String getValue() {
            return value;
        }
    }
}
