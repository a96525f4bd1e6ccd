/*
 * Authenticates teho:proxy messages with HMAC-SHA256 over a shared secret: seal appends a 32-byte
 * tag computed over a fixed domain prefix plus the encoded body. open checks length, tag,
 * decoding, target player, clock skew and nonce reuse in that order, returning the message or
 * throwing ProxyRejected with a short reason. Seen nonces live in one insertion-ordered map shared
 * by all callers of an instance and guarded by its lock.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.protocol.ProtocolException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Seals and verifies the messages carried on {@code teho:proxy}. */
public final class ProxyKey {
    /**
     * Counted in characters of the trimmed secret, not in bytes.
     */
    public static final int MIN_SECRET = 16;
    /** Messages older or newer than this are rejected, bounding replay to the window. */
    public static final long MAX_SKEW_MS = 30_000L;
    public static final int MAC_BYTES = 32;

    /**
     * When the map is full the oldest entries are evicted even if not yet expired.
     */
    private static final int MAX_REMEMBERED = 65536;
    /**
     * Fed into every MAC ahead of the body, so a tag made under the same key over bytes lacking
     * this prefix does not verify here.
     */
    private static final byte[] DOMAIN = "teho:proxy/1\0".getBytes(StandardCharsets.UTF_8);

    private final SecretKeySpec key;
    /**
     * Nonce to expiry time, kept in insertion order so eviction can stop at the first entry it
     * keeps.
     */
    private final Map<Long, Long> seen = new LinkedHashMap<>();

    private ProxyKey(final byte[] secret) {
        key = new SecretKeySpec(secret, "HmacSHA256");
    }

    public static ProxyKey of(final String secret) {
        if (secret == null || secret.trim().length() < MIN_SECRET) {
            throw new IllegalArgumentException("the proxy secret must be at least " + MIN_SECRET
                    + " characters");
        }
        // The trimmed text is the key, so surrounding spaces in the configuration do not change
        // it.
        return new ProxyKey(secret.trim().getBytes(StandardCharsets.UTF_8));
    }

    /** Null for an unset secret, so callers may ignore the proxy. */
    public static ProxyKey orNull(final String secret) {
        // A blank secret yields null, but a short non-blank one still throws from of.
        return secret == null || secret.trim().isEmpty() ? null : of(secret);
    }

    public byte[] seal(final ProxyMessage message) {
        final byte[] body = message.encode();
        final byte[] out = Arrays.copyOf(body, body.length + MAC_BYTES);
        System.arraycopy(mac(body, body.length), 0, out, body.length, MAC_BYTES);
        return out;
    }

    public ProxyMessage open(final byte[] sealed, final UUID expected, final long now)
            throws ProxyRejected {
        // Needs at least one body byte after the tag, and the whole message within MAX_BYTES.
        if (sealed == null || sealed.length <= MAC_BYTES || sealed.length > ProxyMessage.MAX_BYTES) {
            throw new ProxyRejected("bad length");
        }
        final int length = sealed.length - MAC_BYTES;
        final byte[] claimed = Arrays.copyOfRange(sealed, length, sealed.length);
        // Constant-time comparison, done before decoding so unverified bytes never reach the
        // decoder.
        if (!MessageDigest.isEqual(claimed, mac(sealed, length))) {
            throw new ProxyRejected("bad signature");
        }
        final ProxyMessage message;
        try {
            message = ProxyMessage.decode(Arrays.copyOf(sealed, length));
        } catch (final ProtocolException bad) {
            throw new ProxyRejected("malformed: " + bad.getMessage());
        }
        if (!message.player.equals(expected)) {
            throw new ProxyRejected("signed for another player");
        }
        // Absolute difference, so timestamps in the future count too: now 100000 with issuedAt
        // 131000 gives 31000 > 30000, rejected.
        if (Math.abs(now - message.issuedAt) > MAX_SKEW_MS) {
            throw new ProxyRejected("expired");
        }
        // The nonce is recorded only after every other check passes, so rejected messages never
        // use one up.
        if (!remember(message.nonce, now)) {
            throw new ProxyRejected("replayed");
        }
        return message;
    }

    private synchronized boolean remember(final long nonce, final long now) {
        for (final Iterator<Long> expiries = seen.values().iterator(); expiries.hasNext();) {
            // Walks from the oldest entry, removing expired ones and, at the cap, one more; e.g.
            // at 65536 entries the first is removed, then the next is kept unless expired.
            if (expiries.next() < now || seen.size() >= MAX_REMEMBERED) {
                expiries.remove();
            } else {
                break;
            }
        }
        if (seen.containsKey(nonce)) {
            return false;
        }
        // A message first seen at t passes the skew check only while now ≤ issuedAt + 30000 ≤ t +
        // 60000, so remembering it until t + 60000 covers every moment it could pass again.
        seen.put(nonce, now + MAX_SKEW_MS * 2);
        return true;
    }

    private byte[] mac(final byte[] data, final int length) {
        try {
            // A new Mac per call, since Mac instances are not thread-safe and no lock is held
            // here.
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            mac.update(DOMAIN);
            mac.update(data, 0, length);
            return mac.doFinal();
        } catch (final GeneralSecurityException missing) {
            throw new IllegalStateException("HmacSHA256 is unavailable", missing);
        }
    }

    /** A proxy message failed verification. */
    public static final class ProxyRejected extends Exception {
        private static final long serialVersionUID = 1L;

        public ProxyRejected(final String reason) {
            // No suppression and no stack trace, which keeps these expected rejections cheap to
            // throw.
            super(reason, null, false, false);
        }
    }
}
