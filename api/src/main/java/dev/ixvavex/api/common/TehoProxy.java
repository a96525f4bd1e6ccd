package dev.ixvavex.api.common;

import dev.ixvavex.api.protocol.ProtocolException;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.WireReader;

import java.util.UUID;

/**
 * The proxy side: feeds client frames to the core, relays them sealed to the backend, and
 * hands negotiated sessions off to the backend.
 *
 * <p>The transport is supplied by whoever embeds this, through {@link Backends}.</p>
 */
public final class TehoProxy {

    /** Delay before a player's state is reapplied after a backend frame asks for it. */
    public static final long RESET_REAPPLY_MS = 100;

    private final TehoCore core;
    private final Backends backends;
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    /** Null when signing is off; nothing is relayed or handed off without it. */
    private volatile ProxyKey key;
    private volatile String network = "";

    public TehoProxy(TehoCore core, ProxyKey key, Backends backends) {
        this.core = core;
        this.key = key;
        this.backends = backends;
        // Every handshake or attach on the core announces the session to the backend.
        core.addHandshakeHook(this::handoff);
    }

    public TehoCore core() {
        return core;
    }

    /** Replaces the signing key and the network name. */
    public void configure(ProxyKey key, String network) {
        this.key = key;
        this.network = network == null ? "" : network;
    }

    public boolean signing() {
        return key != null;
    }

    /* ----------------------------------------------------------------------- client leg */

    /** An inbound plugin frame from the client, on its way to the backend. */
    public void onClientFrame(UUID player, byte[] frame) {
        /* The core sees every client frame; frames other than hellos from seated players
         * are also relayed, sealed, to a connected backend. */
        core.onMessage(player, frame);

        // The key is read once, so a concurrent configure cannot change it between the null check
        // and sealing.
        ProxyKey current = key;
        // Type 1 frames are never relayed. Relaying needs a key, a session and a connected
        // backend. The core has already processed the frame, so a hello that just created the
        // session still counts as seated here.
        if (current == null || type(frame) == TehoProtocol.HELLO || core.session(player).isEmpty()
                || !backends.connected(player)) {
            return;
        }
        backends.sendToBackend(player,
                current.seal(ProxyMessage.relay(player, System.currentTimeMillis(), random.nextLong(), frame)));
    }

    /* --------------------------------------------------------------------- backend leg */

    /** A frame from the backend; type 4 schedules a reapply for a seated player. */
    public void onBackendFrame(UUID player, byte[] frame) {
        // Only type 4 frames from a seated player are acted on. core.reapply checks the session
        // again when it runs 100 ms later.
        if (type(frame) == TehoProtocol.RESET && core.session(player).isPresent()) {
            core.bridge().runLater(player, () -> core.reapply(player), RESET_REAPPLY_MS);
        }
    }

    /* ------------------------------------------------------------------------- players */

    /** The backend link is complete; announce the client and re-offer on a switch. */
    public void onBackendConnected(UUID player, boolean switched) {
        // After a server switch the client is reset and re-sent its state before the handoff.
        if (switched) {
            core.refresh(player);
        }
        // Repeats the handoff the handshake hook may already have sent, because the backend may
        // not have been connected then.
        core.session(player).ifPresent(this::handoff);
    }

    public void onQuit(UUID player) {
        core.onQuit(player);
    }

    /** Announces a negotiated session to the player's backend, sealed with the key. */
    void handoff(TehoSession session) {
        ProxyKey current = key;
        UUID player = session.uniqueId();
        if (current == null || !backends.connected(player)) {
            return;
        }
        ProxyMessage message = ProxyMessage.handoff(player, System.currentTimeMillis(), random.nextLong(),
                session.protocol(), session.session(), session.capabilities(), network, session.hello());
        if (core.debug()) {
            core.bridge().info("=> backend " + message);
        }
        backends.sendToBackend(player, current.seal(message));
    }

    /** Reads the leading varint tag of a frame, or -1 if it is empty or malformed. */
    static int type(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return -1;
        }
        try {
            long type = new WireReader(frame).rawVarint();
            // A varint outside 0..2147483647, including one that reads as negative, yields -1.
            return type >= 0L && type <= Integer.MAX_VALUE ? (int) type : -1;
        } catch (ProtocolException malformed) {
            return -1;
        }
    }

    /** The backend side of the tunnel, supplied by whoever embeds this class. */
    public interface Backends {

        /** Whether a frame can currently be written to this player's backend. */
        boolean connected(UUID player);

        /** Writes a frame to this player's backend. */
        boolean sendToBackend(UUID player, byte[] frame);
    }
}
