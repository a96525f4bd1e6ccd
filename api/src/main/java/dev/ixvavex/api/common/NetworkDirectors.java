/*
 * Provides three server-wide services. Statues and Brand keep the current state for everyone and
 * push each change to whatever sessions their supplier yields at that moment, while each replay
 * method sends the stored state to a single session. Rewards checks the request locally, posts it
 * to the backend's rewards endpoint and turns any outcome, including an unreachable service, into
 * a Result instead of a failed future.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.branding.Branding;
import dev.ixvavex.api.branding.BrandingApi;
import dev.ixvavex.api.protocol.StatueRemove;
import dev.ixvavex.api.rewards.RewardsApi;
import dev.ixvavex.api.statue.Statue;
import dev.ixvavex.api.statue.StatueApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** The network-level directors: world statues, client-side branding, and server-minted rewards. */
final class NetworkDirectors {
    private NetworkDirectors() {}

    /** Statues live in the shared world, so this API acts on every player. */
    static final class Statues implements StatueApi {
        static final int MAX_STATUES = 32;

        /**
         * Asked again on every change, so each delivery reaches the sessions present at that
         * moment.
         */
        private final Supplier<Iterable<TehoSession>> sessions;
        private final Map<String, Statue> placed = new LinkedHashMap<>();

        Statues(Supplier<Iterable<TehoSession>> sessions) {
            this.sessions = sessions;
        }

        @Override
        public synchronized void place(Statue statue) {
            // The cap counts distinct ids; placing again under an existing id replaces it even
            // when 32 are placed.
            if (!placed.containsKey(statue.id()) && placed.size() >= MAX_STATUES) {
                throw new IllegalStateException("At most " + MAX_STATUES + " statues");
            }
            placed.put(statue.id(), statue);
            // Statues are delivered with no capability check, unlike Brand.send.
            for (TehoSession session : sessions.get()) {
                session.deliver("statue:1", statue.wire());
            }
        }

        @Override
        public synchronized void remove(String... ids) {
            for (String id : ids) {
                placed.remove(id);
            }
            // Every given id is sent, including ones that were never placed.
            StatueRemove message = new StatueRemove(Arrays.asList(ids));
            for (TehoSession session : sessions.get()) {
                session.deliver("statue:1", message);
            }
        }

        @Override
        public synchronized void clear() {
            placed.clear();
            // clear sends an empty id list after forgetting every statue.
            StatueRemove message = new StatueRemove(Collections.emptyList());
            for (TehoSession session : sessions.get()) {
                session.deliver("statue:1", message);
            }
        }

        @Override
        public synchronized Collection<Statue> placed() {
            return Collections.unmodifiableList(new ArrayList<>(placed.values()));
        }

        synchronized void replay(TehoSession session) {
            for (Statue statue : placed.values()) {
                session.deliver("statue:1", statue.wire());
            }
        }
    }

    /** Branding paints the client, so applying or clearing it acts on every player. */
    static final class Brand implements BrandingApi {
        private final Supplier<Iterable<TehoSession>> sessions;

        private Branding current;

        Brand(Supplier<Iterable<TehoSession>> sessions) {
            this.sessions = sessions;
        }

        @Override
        public synchronized void apply(Branding branding) {
            // A reset branding clears the stored one but is still sent to everyone, so replay
            // afterwards sends nothing.
            current = branding.wire().reset ? null : branding;
            for (TehoSession session : sessions.get()) {
                send(session, branding);
            }
        }

        @Override
        public synchronized Branding current() {
            return current;
        }

        synchronized void replay(TehoSession session) {
            if (current != null) {
                send(session, current);
            }
        }

        private static void send(TehoSession session, Branding branding) {
            // Sessions without branding:1 are skipped; for the rest, assets are offered before the
            // branding message.
            if (!session.supports("branding:1")) {
                return;
            }
            for (Asset asset : branding.assets()) {
                session.offer(asset);
            }
            session.deliver("branding:1", branding.wire());
        }
    }

    /** The server's end of {@link RewardsApi}. */
    static final class Rewards implements RewardsApi {
        private final Backend backend;

        Rewards(Backend backend) {
            this.backend = backend;
        }

        @Override
        public boolean enabled() {
            return backend.hasKey();
        }

        @Override
        public CompletableFuture<RewardsApi.Result> grant(UUID player, String item, String reason) {
            if (!enabled()) {
                return CompletableFuture.completedFuture(new RewardsApi.Result(false, item,
                        "no server API key configured", 0));
            }
            // Items must match slot:id with lowercase slots: cape:summer_cup passes, while
            // Cape:summer_cup or a bare summer_cup fails; a null reason is sent as the empty
            // string.
            if (player == null || item == null || !item.matches("[a-z_]+:[a-z0-9_]+")) {
                return CompletableFuture.completedFuture(new RewardsApi.Result(false, item,
                        "items are slot:id, for example cape:summer_cup", 0));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("player", player.toString());
            body.put("item", item);
            body.put("reason", reason == null ? "" : reason);

            // handle turns a failed post, seen as a null response, into an unreachable result; a
            // rejected post still reports the remaining count from the body, cast to int.
            return backend.post("/v1/servers/rewards", body).handle((response, failure) -> {
                if (response == null) {
                    return new RewardsApi.Result(false, item, "rewards service unreachable", 0);
                }
                if (!response.ok()) {
                    return new RewardsApi.Result(false, item, response.error(),
                            (int) Json.number(response.body, "remaining"));
                }
                return new RewardsApi.Result(true, item, "",
                        (int) Json.number(response.body, "remaining"));
            });
        }
    }
}
