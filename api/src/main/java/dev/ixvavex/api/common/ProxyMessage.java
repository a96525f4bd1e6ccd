/*
 * Defines the two teho:proxy message kinds: a handoff carries a client's hello and session state,
 * a relay carries one opaque frame. encode writes two bare varints, version then kind, followed by
 * numbered fields via WireWriter. decode accepts fields in any order, skips unknown numbers, caps
 * string, list and frame sizes, and requires a player id and, for relays, a non-empty frame. Null
 * strings become empty and lists are copied into unmodifiable ones, so every field is set once and
 * never null. ProxyKey wraps the encoded bytes with the MAC and calls decode after verifying it.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.ProtocolException;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.WireReader;
import dev.ixvavex.api.protocol.WireWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The wire content of one {@code teho:proxy} message. */
public final class ProxyMessage {
    public static final String CHANNEL = "teho:proxy";
    public static final int VERSION = 1;
    public static final int HANDOFF = 1;
    public static final int RELAY = 2;
    /** Largest sealed message accepted, MAC included. */
    public static final int MAX_BYTES = 32_700;

    /**
     * HANDOFF or RELAY for every decoded message, since decode rejects other kinds.
     */
    public final int kind;
    public final UUID player;
    public final long issuedAt;
    public final long nonce;
    public final int protocol;
    public final long session;
    /**
     * Handoff-only data; a relay leaves these zero or empty.
     */
    public final List<String> enabled;
    public final String network;
    public final String client;
    public final String minecraft;
    public final String platform;
    public final List<String> advertised;
    /**
     * An empty array for handoffs, never null.
     */
    public final byte[] frame;

    private ProxyMessage(final int kind, final UUID player, final long issuedAt, final long nonce,
            final int protocol, final long session, final Collection<String> enabled,
            final String network, final String client, final String minecraft, final String platform,
            final Collection<String> advertised, final byte[] frame) {
        this.kind = kind;
        this.player = player;
        this.issuedAt = issuedAt;
        this.nonce = nonce;
        this.protocol = protocol;
        this.session = session;
        // Copies the given collections, so later changes by the caller do not show through.
        this.enabled = Collections.unmodifiableList(new ArrayList<>(enabled));
        this.network = network == null ? "" : network;
        this.client = client == null ? "" : client;
        this.minecraft = minecraft == null ? "" : minecraft;
        this.platform = platform == null ? "" : platform;
        this.advertised = Collections.unmodifiableList(new ArrayList<>(advertised));
        this.frame = frame == null ? new byte[0] : frame;
    }

    /** The client's hello and session state, to be sealed and handed to the backend. */
    public static ProxyMessage handoff(final UUID player, final long issuedAt, final long nonce,
            final int protocol, final long session, final Collection<String> enabled,
            final String network, final Hello hello) {
        // The hello's client, minecraft, platform and capabilities fill the matching fields, and
        // hello() rebuilds a Hello from them on the receiving side.
        return new ProxyMessage(HANDOFF, player, issuedAt, nonce, protocol, session, enabled,
                network, hello.client, hello.minecraft, hello.platform, hello.capabilities, null);
    }

    public static ProxyMessage relay(final UUID player, final long issuedAt, final long nonce,
            final byte[] frame) {
        // All handoff fields are zero or empty, and encode writes only fields 1 to 3 and 12 for
        // this kind.
        return new ProxyMessage(RELAY, player, issuedAt, nonce, 0, 0, Collections.emptyList(), "",
                "", "", "", Collections.emptyList(), frame);
    }

    public Hello hello() {
        return new Hello(protocol, client, minecraft, platform, advertised);
    }

    byte[] encode() {
        final WireWriter out = new WireWriter();
        // Version and kind come first as bare varints, so decode can reject an unknown version or
        // kind before reading any field.
        out.rawVarint(VERSION);
        out.rawVarint(kind);
        out.string(1, player.toString());
        out.uint(2, issuedAt);
        // Keep the nonce non-negative on the wire by clearing the sign bit.
        out.uint(3, nonce & Long.MAX_VALUE);
        if (kind == HANDOFF) {
            out.uint(4, protocol);
            out.uint(5, session);
            // One repeated field 6 per capability, in list order; field 11 below works the same
            // way.
            for (final String capability : enabled) {
                out.string(6, capability);
            }
            out.string(7, network);
            out.string(8, client);
            out.string(9, minecraft);
            out.string(10, platform);
            for (final String capability : advertised) {
                out.string(11, capability);
            }
        } else {
            // Only relays write field 12; handoffs never carry a frame.
            out.bytes(12, frame);
        }
        return out.toByteArray();
    }

    static ProxyMessage decode(final byte[] body) {
        final WireReader in = new WireReader(body);
        final long version = in.rawVarint();
        if (version != VERSION) {
            throw new ProtocolException("proxy message version " + version);
        }
        final long kind = in.rawVarint();
        if (kind != HANDOFF && kind != RELAY) {
            throw new ProtocolException("proxy message kind " + kind);
        }
        UUID player = null;
        long issuedAt = 0;
        long nonce = 0;
        int protocol = 0;
        long session = 0;
        final List<String> enabled = new ArrayList<>();
        String network = "";
        String client = "";
        String minecraft = "";
        String platform = "";
        final List<String> advertised = new ArrayList<>();
        byte[] frame = null;
        // A repeated scalar field overwrites the earlier value, so the last one wins; fields 6 and
        // 11 accumulate instead.
        while (in.hasNext()) {
            switch (in.nextField()) {
            case 1:
                // A malformed player id is a protocol error.
                try {
                    // 64 characters is ample for the 36-character UUID text form.
                    player = UUID.fromString(in.readString(64));
                } catch (final IllegalArgumentException bad) {
                    throw new ProtocolException("player id");
                }
                break;
            case 2:
                issuedAt = in.readVarint();
                break;
            case 3:
                nonce = in.readVarint();
                break;
            case 4:
                protocol = in.readUint();
                break;
            case 5:
                session = in.readVarint();
                break;
            case 6:
                // Past MAX_LIST entries the string is still read, so the reader stays in step, but
                // it is not kept.
                add(enabled, in.readString(TehoProtocol.MAX_STRING));
                break;
            case 7:
                network = in.readString(TehoProtocol.MAX_STRING);
                break;
            case 8:
                client = in.readString(TehoProtocol.MAX_STRING);
                break;
            case 9:
                minecraft = in.readString(TehoProtocol.MAX_STRING);
                break;
            case 10:
                platform = in.readString(TehoProtocol.MAX_STRING);
                break;
            case 11:
                add(advertised, in.readString(TehoProtocol.MAX_STRING));
                break;
            case 12:
                frame = in.readBytes(TehoProtocol.MAX_FRAME);
                break;
            default:
                // Unknown field numbers are skipped rather than rejected, so added fields do not
                // break this decoder.
                in.skip();
            }
        }
        // Required for both kinds; ProxyKey.open calls equals on it right after decoding.
        if (player == null) {
            throw new ProtocolException("proxy message without player");
        }
        // A handoff may omit the frame; the constructor turns that null into an empty array.
        if (kind == RELAY && (frame == null || frame.length == 0)) {
            throw new ProtocolException("empty relay");
        }
        // The cast is exact because kind was checked to be 1 or 2.
        return new ProxyMessage((int) kind, player, issuedAt, nonce, protocol, session,
                enabled, network, client, minecraft, platform, advertised, frame);
    }

    private static void add(final List<String> list, final String value) {
        if (list.size() < TehoProtocol.MAX_LIST) {
            list.add(value);
        }
    }

    @Override
    public String toString() {
        // Relays print only the frame length, never its bytes.
        return kind == HANDOFF ? "ProxyHandoff{player=" + player + ", protocol=" + protocol
                + ", enabled=" + enabled + ", client=" + client + "}"
                : "ProxyRelay{player=" + player + ", bytes=" + frame.length + "}";
    }
}
