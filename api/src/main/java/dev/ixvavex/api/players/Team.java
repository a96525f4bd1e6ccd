/*
 * Builds an immutable team description and wraps it as a protocol Team message. builder(id) checks
 * the id through Units.require. The Builder collects display settings and member ids, and build
 * passes them into the wire form that id() and wire() expose.
 */
package dev.ixvavex.api.players;

import dev.ixvavex.api.Units;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * A team: a named group with a color and shared display flags.
 */
public final class Team {

    private final dev.ixvavex.api.protocol.Team wire;

    private Team(dev.ixvavex.api.protocol.Team wire) {
        this.wire = wire;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static final class Builder {
        private final String id;
        private String name = "";
        /**
         * These defaults apply when a setter is never called: a fully opaque color, markers,
         * health and compass turned on, and throughWalls turned off.
         */
        private int argb = 0xFF4DA9FF;
        private final List<String> members = new ArrayList<>();
        private boolean markers = true;
        private boolean throughWalls;
        private boolean health = true;
        private boolean compass = true;

        private Builder(String id) {
            this.id = Units.require(id, "team id");
        }

        public Builder name(String name) {
            this.name = name == null ? "" : name;
            return this;
        }

        public Builder color(int argb) {
            this.argb = Units.argb(argb);
            return this;
        }

        public Builder member(UUID player) {
            // Each player is stored as the string returned by Units.id. Duplicates are not
            // filtered, so adding a player twice lists them twice.
            members.add(Units.id(player));
            return this;
        }

        public Builder members(Collection<UUID> players) {
            // Each element goes through member, so every id gets the same conversion.
            for (UUID player : players) member(player);
            return this;
        }

        public Builder markers(boolean markers) {
            this.markers = markers;
            return this;
        }

        public Builder throughWalls(boolean throughWalls) {
            this.throughWalls = throughWalls;
            return this;
        }

        public Builder health(boolean health) {
            this.health = health;
            return this;
        }

        public Builder compass(boolean compass) {
            this.compass = compass;
            return this;
        }

        public Team build() {
            return new Team(new dev.ixvavex.api.protocol.Team(
                    id, name, argb, members,
                    markers, throughWalls, health, compass
            ));
        }
    }

    /**
     * The id is read back from the wire message rather than kept as a separate copy.
     */
    public String id() {
        return wire.id;
    }

    public dev.ixvavex.api.protocol.Team wire() {
        return wire;
    }
}
