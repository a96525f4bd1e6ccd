/*
 * Carries one session's social, resource-pack, clip, broadcast and showcase features: each call
 * checks its arguments, builds a protocol message and sends it on that feature's channel through
 * send. The last presence, links, pack hint, observer and camera follow are kept under the object
 * lock so reapply can send them again, and reset forgets them. receive takes the client's
 * PackStatus and ClipResult replies. Clip marks wait as futures keyed by clip id, and each one
 * ends through a client result, a repeat mark, a failed send or close.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.broadcast.BroadcastApi;
import dev.ixvavex.api.broadcast.Observer;
import dev.ixvavex.api.clips.ClipsApi;
import dev.ixvavex.api.pack.PackApi;
import dev.ixvavex.api.protocol.CameraFollow;
import dev.ixvavex.api.protocol.ClipMark;
import dev.ixvavex.api.protocol.ClipResult;
import dev.ixvavex.api.protocol.InviteSheet;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.PackHint;
import dev.ixvavex.api.protocol.PackStatus;
import dev.ixvavex.api.protocol.ServerLink;
import dev.ixvavex.api.protocol.ServerLinks;
import dev.ixvavex.api.protocol.ShowcaseOpen;
import dev.ixvavex.api.protocol.Transfer;
import dev.ixvavex.api.showcase.ShowcaseApi;
import dev.ixvavex.api.social.Presence;
import dev.ixvavex.api.social.SocialApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

final class SocialPart extends Part implements SocialApi, PackApi, ClipsApi, BroadcastApi, ShowcaseApi {

    static final int MAX_LINKS = 6;
    /**
     * At the cap, mark hands back an already completed unsaved Clip instead of throwing.
     */
    static final int MAX_PENDING_CLIPS = 8;

    /* Remembered so reapply can send them again. */
    private Presence presence;
    private ServerLinks links;
    private PackHint pack;
    /**
     * Volatile because receive writes it without the lock and lastState reads it without the lock;
     * it stays null until the first PackStatus arrives.
     */
    private volatile State packState;

    /* Null when not observing or following. */
    private Observer observer;
    private CameraFollow follow;

    /**
     * A concurrent map because mark, receive and close all touch it without synchronizing.
     */
    private final Map<String, CompletableFuture<Clip>> clips = new ConcurrentHashMap<>();

    SocialPart(TehoSession session) {
        super(session);
    }

    @Override
    public synchronized boolean presence(Presence next) {
        this.presence = next;
        return send("social:1", next.wire());
    }

    @Override
    public synchronized boolean clearPresence() {
        this.presence = null;
        // Sends a blank protocol Presence, and since the field is now null, reapply has no
        // presence to resend.
        return send("social:1", new dev.ixvavex.api.protocol.Presence("", "", "", 0, 0, 0, false, true));
    }

    @Override
    public boolean openInvites(String reason, String party, String address) {
        return send("social:1", new InviteSheet(reason, party, address));
    }

    @Override
    public boolean transfer(String host, int port, String token, String title, String reason) {
        Units.require(host, "transfer host");
        // The accepted range is 1 to 65535, so port 0 is rejected.
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("port out of range");
        }
        return send("social:1", new Transfer(host, port, token, title, reason));
    }

    @Override
    public synchronized boolean links(Map<String, String> labelToUrl) {
        List<ServerLink> out = new ArrayList<>();
        for (Map.Entry<String, String> entry : labelToUrl.entrySet()) {
            // A null URL becomes the empty string, which then fails the https check.
            String url = entry.getValue() == null ? "" : entry.getValue().trim();
            if (!url.startsWith("https://")) {
                throw new IllegalArgumentException("server links must be https: " + url);
            }
            // This is checked only after an entry passes the https check, so the seventh valid
            // entry throws; on any throw the earlier links field is kept and nothing is sent.
            if (out.size() >= MAX_LINKS) {
                throw new IllegalArgumentException("At most " + MAX_LINKS + " server links");
            }
            out.add(new ServerLink(entry.getKey(), url, kind(url)));
        }
        this.links = new ServerLinks(out);
        return send("social:1", links);
    }

    private static String kind(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.contains("discord.gg") || lower.contains("discord.com")) {
            return "discord";
        }
        if (lower.contains("store") || lower.contains("tebex") || lower.contains("shop")) {
            return "store";
        }
        return "website";
    }

    @Override
    public synchronized boolean hint(String id, String url, String sha1, long size,
            boolean required, String prompt) {
        if (url == null || !url.startsWith("https://")) {
            throw new IllegalArgumentException("pack URLs must be https");
        }
        if (sha1 == null || !sha1.matches("[0-9a-fA-F]{40}")) {
            throw new IllegalArgumentException("pack sha1 must be 40 hex characters");
        }
        // The size is clamped to fit an int, so -5 becomes 0 and 5_000_000_000 becomes
        // Integer.MAX_VALUE; the sha1 is stored in lower case.
        this.pack = new PackHint(url, sha1.toLowerCase(Locale.ROOT), (int) Math.max(0, Math.min(Integer.MAX_VALUE, size)), required, prompt, id);
        return send("pack:1", pack);
    }

    @Override public State lastState() { return packState; }

    @Override
    public CompletableFuture<Clip> mark(String id, String title, long beforeMs, long afterMs) {
        Units.require(id, "clip id");
        CompletableFuture<Clip> future = new CompletableFuture<>();
        if (clips.size() >= MAX_PENDING_CLIPS) {
            future.complete(new Clip(id, false, "", "too many clips pending"));
            return future;
        }
        if (!session.supports("clips:1")) {
            future.complete(new Clip(id, false, "", "this client cannot record clips"));
            return future;
        }
        // A mark with the id of one still pending releases that earlier caller with an unsaved
        // Clip; the client's result for the id then completes this one.
        CompletableFuture<Clip> earlier = clips.put(id, future);
        if (earlier != null) earlier.complete(new Clip(id, false, "", "marked again"));
        // The before window is capped at 60 000 and the after window at 30 000. The future stays
        // pending until a ClipResult or close; a mark that could not be sent is taken out and
        // completed unsaved instead.
        if (!send("clips:1", new ClipMark(id, title, Math.min(60_000, Units.millis(beforeMs)), Math.min(30_000, Units.millis(afterMs))))) {
            clips.remove(id, future);
            future.complete(new Clip(id, false, "", "the mark could not be sent"));
        }
        return future;
    }

    @Override
    public synchronized boolean observer(Observer next) {
        // An observer whose wire form is off is sent once but not remembered, so reapply does not
        // send it again.
        this.observer = next.wire().on ? next : null;
        return send("broadcast:1", next.wire());
    }

    @Override
    public synchronized boolean follow(UUID player, Follow mode, double distance, boolean smooth) {
        // A null mode is sent as 0, and the distance goes through Units.centi before being clamped
        // to 100..3200.
        this.follow = new CameraFollow(Units.id(player), mode == null ? 0 : mode.ordinal(),
                Math.max(100, Math.min(3200, Units.centi(distance))), smooth);
        return send("broadcast:1", follow);
    }

    @Override
    public synchronized boolean stopFollowing() {
        follow = null;
        return send("broadcast:1", new CameraFollow("", 0, 0, false));
    }

    @Override
    public boolean open(String title, String subtitle, List<String> items, String emote, String focus) {
        // Showcases are not remembered, so reapply never resends them.
        if (items == null || items.isEmpty() || items.size() > 16) {
            throw new IllegalArgumentException("showcase between 1 and 16 items");
        }
        return send("showcase:1", new ShowcaseOpen(title, items, emote, focus, subtitle));
    }

    @Override
    synchronized void reapply() {
        // State is resent in a fixed order: presence, links, pack, observer and then follow.
        if (presence != null) {
            send("social:1", presence.wire());
        }
        if (links != null) {
            send("social:1", links);
        }
        if (pack != null) {
            send("pack:1", pack);
        }
        if (observer != null) {
            send("broadcast:1", observer.wire());
        }
        if (follow != null) {
            send("broadcast:1", follow);
        }
    }

    @Override
    boolean receive(Message message) {
        if (message instanceof PackStatus status) {
            State[] states = State.values();
            // An index at or past the number of State values is treated as FAILED.
            State state = status.state < states.length ? states[status.state] : State.FAILED;
            packState = state;
            // Each listener is called through the core's fire, which logs a listener's
            // RuntimeException instead of passing it on.
            core().fire(l -> l.onPackStatus(session, status.sha1, state));
            return true;
        }
        if (message instanceof ClipResult result) {
            // A result for an id that is no longer pending is still consumed and reported as
            // handled.
            CompletableFuture<Clip> future = clips.remove(result.id);
            if (future != null) {
                future.complete(new Clip(result.id, result.saved, result.url, result.error));
            }
            return true;
        }
        // Any other message type is left for the caller to handle.
        return false;
    }

    @Override
    synchronized void reset() {
        // Only the remembered state is cleared here; packState and pending clip futures are kept.
        presence = null;
        links = null;
        pack = null;
        observer = null;
        follow = null;
    }

    @Override
    void close() {
        // Each pending future completes unsaved with an empty id, and futures that already
        // completed keep their first result.
        for (CompletableFuture<Clip> future : clips.values()) {
            future.complete(new Clip("", false, "", "player left"));
        }
        clips.clear();
    }
}
