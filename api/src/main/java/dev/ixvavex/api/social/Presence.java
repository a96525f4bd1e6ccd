package dev.ixvavex.api.social;

/**
 * Rich presence for a player. Build one and hand it to {@link SocialApi#presence}.
 *
 * <pre>
 *   api.social().presence(Presence.builder("Skyblock")
 *           .map("Hub").party(3, 8).joinable(true).startedNow().build());
 * </pre>
 */
public final class Presence {

    /**
     * The protocol-level presence this wrapper carries. It is fixed once built, so one instance
     * can be sent again without rebuilding.
     */
    private final dev.ixvavex.api.protocol.Presence wire;

    /**
     * Private, so the builder is the only way to create a presence.
     */
    private Presence(dev.ixvavex.api.protocol.Presence wire) { this.wire = wire; }

    /** Starts building a presence for this game. */
    public static Builder builder(String game) { return new Builder(game); }

    public dev.ixvavex.api.protocol.Presence wire() { return wire; }

    public static final class Builder {

        private final String game;
        private String map = "";
        private String state = "";
        /**
         * Stays 0 when neither startedAt nor startedNow is called. Negative times are also stored
         * as 0.
         */
        private long startedMs;
        private int partySize;
        private int partyMax;
        private boolean joinable;

        /**
         * A null game becomes empty, like map and state, so build() never passes null text.
         */
        private Builder(String game) { this.game = game == null ? "" : game; }

        /** The map shown (null becomes empty). */
        public Builder map(String map) { this.map = map == null ? "" : map; return this; }

        /** The player's current sub-state (null becomes empty). */
        public Builder state(String state) { this.state = state == null ? "" : state; return this; }

        /** When to start the elapsed clock, as epoch milliseconds. */
        public Builder startedAt(long epochMillis) { this.startedMs = Math.max(0, epochMillis); return this; }

        /** Starts the elapsed clock now. */
        public Builder startedNow() { return startedAt(System.currentTimeMillis()); }

        /** Party fill and maximum; the maximum is never below the fill. */
        public Builder party(int size, int max) {
            this.partySize = Math.max(0, size);
            // A maximum below the fill is raised to the fill: party(5, 3) gives 5 of 5, and
            // party(-2, 4) gives 0 of 4.
            this.partyMax = Math.max(this.partySize, max);
            return this;
        }

        /** Whether others can join. */
        public Builder joinable(boolean joinable) { this.joinable = joinable; return this; }

        /** Builds the frame-ready presence. */
        public Presence build() {
            // Unset fields go out as their defaults: empty map and state, start 0, party 0 of 0,
            // not joinable.
            return new Presence(new dev.ixvavex.api.protocol.Presence(
                    game, map, state, startedMs, partySize, partyMax, joinable, false));
        }
    }
}
