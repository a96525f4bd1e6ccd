/*
 * Builds the observer scoreboard frame sent on the wire. Builder collects TeamBuilders in call
 * order, and each one accumulates its own players. Builder.build turns every team into an
 * ObserverTeam and wraps them in an ObserverHud whose flag is true. off sends false, empty text
 * and no team list.
 */
package dev.ixvavex.api.broadcast;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.protocol.ObserverHud;
import dev.ixvavex.api.protocol.ObserverPlayer;
import dev.ixvavex.api.protocol.ObserverTeam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The observer mode with the live scoreboard behind it. Shape with {@link #builder}. */
public final class Observer {

    private final ObserverHud wire;

    private Observer(ObserverHud wire) {
        this.wire = wire;
    }

    public static Builder builder(String title) {
        return new Builder(title);
    }

    /** A frame that closes the observer scoreboard. */
    public static Observer off() {
        return new Observer(new ObserverHud(false, "", "", null));
    }

    public ObserverHud wire() {
        return wire;
    }

    /** One team's section: name, colour, score, players. Shape with {@code team(...)}. */
    public static final class TeamBuilder {

        private final String name;
        private final int argb;
        private int score;
        private final List<ObserverPlayer> players = new ArrayList<ObserverPlayer>();

        private TeamBuilder(String name, int argb) {
            this.name = name == null ? "" : name;
            this.argb = Units.argb(argb);
        }

        public TeamBuilder score(int score) {
            this.score = score;
            return this;
        }

        /** One player with a health fraction 0..1 and their held item id. */
        public TeamBuilder player(UUID uuid, String name, double health, boolean alive,
                                  int kills, String heldItem) {
            // Health is stored as a whole percent clamped to 0..100: 0.876 rounds to 88, 1.3 gives
            // 130 and is capped at 100, and a negative value gives 0. Negative kill counts become
            // 0.
            this.players.add(new ObserverPlayer(Units.id(uuid), name,
                    Math.max(0, Math.min(100, (int) Math.round(health * 100))), alive,
                    Math.max(0, kills), Units.item(heldItem)));
            return this;
        }

        /**
         * Package-private, and only Observer.Builder.build calls it. It reads the score and
         * players as they stand at that moment.
         */
        ObserverTeam build() {
            return new ObserverTeam(name, argb, score, players);
        }
    }

    /** The scoreboard frame: the observed game's title, subtitle and teams. */
    public static final class Builder {

        private final String title;
        private String subtitle = "";
        private final List<TeamBuilder> teams = new ArrayList<TeamBuilder>();

        private Builder(String title) {
            this.title = title == null ? "" : title;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle == null ? "" : subtitle;
            return this;
        }

        /**
         * The returned TeamBuilder is already in the list, so later score or player calls on it
         * still reach the built frame. Calling this twice with the same name yields two separate
         * sections.
         */
        public TeamBuilder team(String name, int argb) {
            TeamBuilder team = new TeamBuilder(name, argb);
            teams.add(team);
            return team;
        }

        public Observer build() {
            List<ObserverTeam> wire = new ArrayList<ObserverTeam>();
            for (TeamBuilder team : teams) {
                wire.add(team.build());
            }
            return new Observer(new ObserverHud(true, title, subtitle, wire));
        }
    }
}
