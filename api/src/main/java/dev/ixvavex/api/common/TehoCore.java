package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.npc.NpcApi;
import dev.ixvavex.api.protocol.Chunk;
import dev.ixvavex.api.protocol.Chunking;
import dev.ixvavex.api.protocol.ConsentResult;
import dev.ixvavex.api.protocol.Event;
import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.InspectRequest;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.ModList;
import dev.ixvavex.api.protocol.PrivateStatus;
import dev.ixvavex.api.protocol.ProtocolException;
import dev.ixvavex.api.protocol.ScreenshotResult;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.StaffAction;
import dev.ixvavex.api.protocol.StaffState;
import dev.ixvavex.api.protocol.StaffSupport;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.staff.InspectResponder;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server-side core of Teho. It implements the {@link TehoApi} contract, negotiates
 * capabilities, keeps the live session table and fans events out to {@link TehoListener}s.
 *
 * <p>It depends on nothing but {@link PlatformBridge}. The host constructs one and
 * {@link #install()}s it as {@link TehoApi#INSTANCE}.</p>
 */
public final class TehoCore implements TehoApi {

    /** How long a player has to say hello before being asked for one. */
    public static final long HELLO_GRACE_MS = 1_000;

    private final PlatformBridge bridge;
    /**
     * Only players that completed a handshake or attach. Receive drops most traffic from players
     * not listed here.
     */
    private final Map<UUID, TehoSession> sessions = new ConcurrentHashMap<>();
    /** Inbound reassembly, kept apart from sessions: a part can straddle the handshake. */
    private final Map<UUID, Chunking> inbound = new ConcurrentHashMap<>();
    private final List<TehoListener> listeners = new CopyOnWriteArrayList<>();
    private final List<java.util.function.Consumer<TehoSession>> handshakeHooks = new CopyOnWriteArrayList<>();
    /**
     * Source of session ids and outbound chunk ids.
     */
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    /** Features this server offers. */
    private volatile Set<String> features = new LinkedHashSet<>(TehoProtocol.known());
    private volatile String serverName = "";
    private volatile boolean debug;
    private volatile String grant = "";
    /**
     * Directors get a fresh copy of the sessions on each call, never the live map.
     */
    private final NpcDirector npcs = new NpcDirector(() -> new java.util.ArrayList<>(sessions.values()));
    private final AssetHub assets = new AssetHub();
    private final Backend backend = new Backend();
    private final TokenVerifier verifier = new TokenVerifier(backend);
    private final NetworkDirectors.Statues statues = new NetworkDirectors.Statues(() -> new java.util.ArrayList<>(sessions.values()));
    private final NetworkDirectors.Brand brand = new NetworkDirectors.Brand(() -> new java.util.ArrayList<>(sessions.values()));
    private final NetworkDirectors.Rewards rewards = new NetworkDirectors.Rewards(backend);

    /** The verified certificate sent to clients in the welcome. */
    private volatile String verified = "";

    public TehoCore(PlatformBridge bridge) {
        this.bridge = bridge;
    }

    /** Publishes this core as the API implementation. Call from the host's enable method. */
    public void install() {
        TehoApi.INSTANCE.set(this);
    }

    /** Clears the API and drops all sessions. Call from the host's disable method. */
    public void uninstall() {
        // Clears the API only if this core is still the installed one, so a newer core is left in
        // place.
        TehoApi.INSTANCE.compareAndSet(this, null);
        backend.shutdown();
        // Sessions are dropped here without close() or onLeave.
        sessions.clear();
        inbound.clear();
    }

    /** Sets the private backend grant handed to every client. */
    public void grant(String token) {
        this.grant = token == null ? "" : token.trim();
    }

    /** Whether a backend grant is configured. */
    public boolean hasGrant() {
        return !grant.isEmpty();
    }

    /* ------------------------------------------------ synthetic presences -------------------------------------- */

    /** The presence directory. */
    @Override
    public NpcApi npcs() {
        return npcs;
    }

    /** Port-facing: the directory is not part of the public API. */
    NpcDirector npcDirector() {
        return npcs;
    }

    NetworkDirectors.Statues statueDirector() {
        return statues;
    }

    NetworkDirectors.Brand brandDirector() {
        return brand;
    }

    @Override
    public dev.ixvavex.api.asset.AssetStore assets() {
        return assets;
    }

    @Override public dev.ixvavex.api.statue.StatueApi statues() { return statues; }

    @Override public dev.ixvavex.api.branding.BrandingApi branding() { return brand; }

    @Override public dev.ixvavex.api.rewards.RewardsApi rewards() { return rewards; }

    /** The hosted-network client. Not part of the public API. */
    public Backend backend() { return backend; }

    TokenVerifier verifier() {
        return verifier;
    }

    /** Sets the verified certificate sent in welcomes. Null or blank clears it. */
    public void verified(String certificate) {
        verified = certificate == null ? "" : certificate.trim();
    }

    public String verifiedCertificate() {
        return verified;
    }

    /* ----------------------------------------------------------------- TehoApi -------------------------------------- */

    /** Delivers an event to every listener, isolating listener faults from one another. */
    void fire(java.util.function.Consumer<TehoListener> event) {
        // Listeners are held in a copy-on-write list. Adding or removing one during delivery does
        // not change the current loop.
        for (TehoListener listener : listeners) {
            safely(() -> event.accept(listener));
        }
    }

    /**
     * Sets the server-wide configuration. Existing sessions keep the capability set they
     * negotiated.
     */
    public void configure(String serverName, Collection<String> features, boolean debug) {
        this.serverName = serverName == null ? "" : serverName;
        // Copied, so later edits to the caller's collection have no effect. Sessions keep the set
        // computed at their handshake.
        this.features = new LinkedHashSet<>(features);
        this.debug = debug;
    }

    public Set<String> features() {
        // A view of the set current at the call. A later configure replaces the field, so this
        // view keeps showing the old set.
        return java.util.Collections.unmodifiableSet(features);
    }

    PlatformBridge bridge() {
        return bridge;
    }

    @Override
    public Optional<TehoPlayer> player(UUID id) {
        return Optional.ofNullable(sessions.get(id));
    }

    public Optional<TehoSession> session(UUID id) {
        return Optional.ofNullable(sessions.get(id));
    }

    @Override
    public Collection<TehoPlayer> players() {
        return java.util.Collections.unmodifiableList(new ArrayList<>(sessions.values()));
    }

    @Override
    public void addListener(TehoListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TehoListener listener) {
        listeners.remove(listener);
    }

    /** Registers an action run after every handshake or attach. */
    public void addHandshakeHook(java.util.function.Consumer<TehoSession> hook) {
        handshakeHooks.add(hook);
    }

    public boolean debug() {
        return debug;
    }

    public void debug(boolean on) {
        this.debug = on;
    }

    /* ------------------------------------------------------------------------------------------------- lifecycle */

    /**
     * A player's channel has opened. After a grace period, asks a client that has not said
     * hello yet to do so.
     */
    public void onChannelRegistered(UUID player) {
        // Runs HELLO_GRACE_MS (1 000 ms) later. Nothing is sent if the player left or already said
        // hello.
        bridge.runLater(player, () -> {
            if (!bridge.online(player)) {
                return;
            }
            if (!sessions.containsKey(player)) {
                // Framed for protocol 1 because nothing is negotiated yet.
                sendFrame(player, Signal.HELLO_REQUEST, 1);
            }
        }, HELLO_GRACE_MS);
    }

    /** Feeds an inbound frame from the client into the core. */
    public void onMessage(UUID player, byte[] frame) {
        receive(player, frame, true);
    }

    /** Feeds a frame arriving over the proxy tunnel. Relayed hellos never open a handshake. */
    public void onRelayed(UUID player, byte[] frame) {
        receive(player, frame, false);
    }

    /**
     * Order matters. Decode and reassemble, handle hellos, require a session, serve asset
     * requests, let the session's parts claim the message, then dispatch to listeners.
     */
    private void receive(UUID player, byte[] frame, boolean allowHello) {
        Message message;
        try {
            message = TehoProtocol.decode(frame);
            if (message instanceof Chunk chunk) {
                // One accumulator per player, created on the first chunk. It survives the
                // handshake and is removed only on quit or uninstall.
                Chunking acc = inbound.computeIfAbsent(player, p -> new Chunking());
                byte[] whole = acc.accept(chunk, System.currentTimeMillis());
                if (whole == null) {
                    return; // Still waiting for more parts.
                }
                // A malformed reassembled message throws ProtocolException and is handled like a
                // malformed frame.
                message = Chunking.decodeWhole(whole);
            }
        } catch (ProtocolException e) {
            if (debug) {
                bridge.info("Malformed frame from " + bridge.name(player) + ": " + e.getMessage());
            }
            return;
        }
        if (message == null) {
            return;
        }
        if (debug) {
            bridge.info("<- " + bridge.name(player) + " " + message);
        }

        if (message instanceof Hello hello) {
            // A hello arriving through the tunnel is dropped. Tunnelled sessions are created only
            // through attach.
            if (allowHello) {
                handshake(player, hello);
            }
            return;
        }

        TehoSession session = sessions.get(player);
        if (session == null) {
            return; // Pre-handshake chatter from a client we have not accepted.
        }

        /* Bulk bytes are answered by the store, not the event bus. */
        if (message instanceof dev.ixvavex.api.protocol.AssetWant want) {
            session.onAssetWant(want);
            return;
        }

        /* Messages handled by the session's own parts stop here. */
        if (session.receive(message)) {
            return;
        }

        if (message instanceof ConsentResult consent) {
            session.onConsent(consent);
            // Session state is updated before listeners see the consent.
            for (TehoListener l : listeners) {
                safely(() -> l.onConsent(session, consent.scope, consent.items, consent.granted));
            }
        } else if (message instanceof StaffState state) {
            // Listeners hear only when the session yields a tool.
            session.onStaffState(state).ifPresent(tool -> {
                for (TehoListener l : listeners) {
                    safely(() -> l.onStaffTool(session, tool, state.active));
                }
            });
        } else if (message instanceof Event event) {
            for (TehoListener l : listeners) {
                safely(() -> l.onEvent(session, event.kind, event.target, event.value));
            }
        } else if (message instanceof StaffSupport support) {
            session.onSupport(support);
        } else if (message instanceof InspectRequest request) {
            inspect(session, request);
        } else if (message instanceof StaffAction action) {
            // Actions the session does not permit reach no listener.
            if (session.mayAct(action.action)) {
                Target target = Target.of(action.targetKind, action.target, action.x, action.y, action.z);
                for (TehoListener l : listeners) {
                    safely(() -> l.onStaffAction(session, action.action, target));
                }
            }
        } else if (message instanceof ScreenshotResult screenshot) {
            session.onScreenshot(screenshot);
        } else if (message instanceof PrivateStatus status) {
            session.onPrivileges(status.capabilities, status.error);
            if (status.error.isEmpty()) {
                bridge.info(session.name() + " accepted this server's private grant: " + status.capabilities);
            } else {
                bridge.info(session.name() + " rejected this server's private grant: " + status.error);
            }
            for (TehoListener l : listeners) {
                safely(() -> l.onPrivileges(session, session.privileges(), status.error));
            }
            /* Resend the presences to this player now that its privileges are known. */
            npcs.replay(session);
        } else if (message instanceof ModList mods) {
            session.onModList(mods);
        }
    }

    private void inspect(TehoSession session, InspectRequest request) {
        if (!session.staff().accepted().contains(StaffTool.INSPECTOR)) {
            return; // Only for staff whose inspector tool was accepted.
        }
        Target target = Target.of(request.kind, request.target, request.x, request.y, request.z);
        InspectResponder responder = session.responder(request.requestId, request.target);
        // Checked before each call, so the first listener is always asked. Delivery stops after
        // the listener that answers. A listener that throws does not end the loop.
        for (TehoListener l : listeners) {
            // stop once a listener has answered
            if (responder.answered()) {
                return;
            }
            safely(() -> l.onInspect(session, target, responder));
        }
    }

    public void onQuit(UUID player) {
        // Inbound state is removed even for a player who never completed a handshake. The session
        // leaves the map before close, so frames arriving later find no session.
        inbound.remove(player);
        TehoSession session = sessions.remove(player);
        if (session != null) {
            session.close();
            for (TehoListener l : listeners) {
                safely(() -> l.onLeave(session));
            }
        }
    }

    /* ----------------------------------------------------------------------------------------------- internals */

    private void handshake(UUID player, Hello hello) {
        // A hello below protocol 1 gets no session and no welcome.
        if (hello.protocol < 1) {
            return;
        }
        Set<String> enabled = new LinkedHashSet<>(features);
        // Iteration follows the server's feature order.
        enabled.retainAll(hello.capabilities); // Only what client and server agree on.

        // Masking the sign bit keeps ids in 0..2^63-1.
        long id = random.nextLong() & 0x7fffffffffffffffL;
        // Capped at 2, the highest framing sendFrame handles.
        int protocol = Math.min(hello.protocol, TehoProtocol.VERSION);
        establish(player, hello, enabled, id, protocol, true);
    }

    /**
     * Establishes a session negotiated elsewhere, such as by a proxy. No welcome is sent.
     */
    public void attach(UUID player, Hello hello, java.util.Collection<String> negotiated,
            long id, int protocol) {
        if (protocol < 1) {
            return;
        }
        // Here the order follows the proxy's negotiated list, limited to what this server offers.
        Set<String> enabled = new LinkedHashSet<>(negotiated);
        enabled.retainAll(features);
        establish(player, hello, enabled, id, Math.min(protocol, TehoProtocol.VERSION), false);
    }

    /**
     * Resets the client and resends this player's state, keeping the negotiated session.
     */
    public void refresh(UUID player) {
        TehoSession session = sessions.get(player);
        if (session == null || !bridge.online(player)) {
            return;
        }
        sendFrame(player, Signal.RESET, session.protocol());
        session.reapply();
    }

    /** Resends this player's state. */
    public void reapply(UUID player) {
        TehoSession session = sessions.get(player);
        if (session != null) {
            session.reapply();
        }
    }

    private void establish(UUID player, Hello hello, Set<String> enabled, long id,
            int protocol, boolean answered) {
        /* A second hello renegotiates the existing session; onReady fires only for the first. */
        TehoSession previous = sessions.get(player);
        TehoSession session = previous != null ? previous : new TehoSession(this, player, bridge.name(player));
        session.handshake(hello, enabled, id, protocol);
        // The session is stored before the welcome and reapply, so frames after the welcome find
        // it.
        sessions.put(player, session);

        if (answered) {
            // The configured name wins. If it is empty, the platform's server name is used.
            String name = serverName.isEmpty() ? bridge.serverName() : serverName;
            sendFrame(player, new Welcome(protocol, id, new ArrayList<>(enabled), name, grant, verified), protocol);
        }
        bridge.info(session.name() + " is on " + hello.client + " (" + hello.minecraft + ", "
                + hello.platform + ", protocol " + protocol + ")"
                + (answered ? "" : " via proxy") + " using " + enabled);
        // After the welcome, so the client receives its negotiated set before any state.
        session.reapply();

        if (previous == null) {
            for (TehoListener l : listeners) {
                safely(() -> l.onReady(session));
            }
        }
        /* Hooks run after every handshake, direct or attached. */
        for (java.util.function.Consumer<TehoSession> hook : handshakeHooks) {
            safely(() -> hook.accept(session));
        }
    }

    /* -------------------------------------------------------------------------------------------------- sending */

    /** Sends a message framed for the given protocol. */
    void send(UUID player, Message message, int protocol) {
        sendFrame(player, message, protocol);
    }

    /** Encodes for the session's negotiated protocol, chunking where the client needs it. */
    private void sendFrame(UUID player, Message message, int protocol) {
        if (debug) {
            bridge.info("-> " + bridge.name(player) + " " + message);
        }
        // Protocol 2 and above is split into chunk frames under a random id in
        // 0..Integer.MAX_VALUE-1. Protocol 1 gets one unchunked frame.
        if (protocol >= 2) {
            for (byte[] frame : Chunking.frames(message, random.nextInt(Integer.MAX_VALUE))) {
                bridge.send(player, frame);
            }
        } else {
            bridge.send(player, TehoProtocol.encode(message));
        }
    }

    /**
     * Only RuntimeExceptions are caught. Errors still propagate to the caller.
     */
    private void safely(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            /* A broken listener must not break the others. */
            bridge.warn("A Teho API listener failed", e);
        }
    }
}
