package dev.ixvavex.api.common;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Verifies Teho signed tokens, checking both that the token was really issued by Teho
 * (the signature), and that it was meant for you and is still live (the purpose and expiry).
 *
 * <p>We check the signature against Teho's ED25519 public keys. {@code kid} names a
 * key and the fetched keys are cached so the service can rotate them. Keys may also be
 * added with {@link #trust(String, String)} so verification can keep working offline.
 *
 * <p>On a JVM without an ED25519 implementation the signature cannot be verified
 * locally and the token is sent to Teho's verifier instead. The result carries the
 * same claims either way, so callers never need to branch on which path ran.
 */
public final class TokenVerifier {

    /** The outcome of {@link #verify}: whether the token is valid, and its claims. */
    public static final class Claims {
        public final boolean valid;
        public final Map<String, Object> claims;
        public final String error;

        Claims(boolean valid, Map<String, Object> claims, String error) {
            this.valid = valid;
            this.claims = claims;
            this.error = error;
        }

        /**
         * Rejections carry an empty, non-null claims map, so callers can read claims without a
         * null check.
         */
        static Claims bad(String error) { return new Claims(false, new LinkedHashMap<>(), error); }
    }

    /** Built-in signing keys, by key id. */
    private static final Map<String, String> BAKED = new LinkedHashMap<>();

    static {
        BAKED.put("ab58118d", "MComLPYDO1CaEiQS+f4pe4ZnlWTFgbJplqlqltmpqbhOlDptzBNkRxU0K9n=");
    }

    private final Backend backend;
    /**
     * Each verifier copies the built-in keys, so trust() and fetched keys never leak into other
     * instances and can replace a built-in key with the same kid.
     */
    private final Map<String, String> keys = new LinkedHashMap<>(BAKED);
    private volatile long fetched;
    /** Completes when the latest fetch of the keys has ended; later lookups wait for it. */
    private CompletableFuture<Void> fetch = CompletableFuture.completedFuture(null);

    public TokenVerifier(Backend backend) { this.backend = backend; }

    /** Trusts {@code spki} under {@code kid}, so tokens signed by that key verify offline. */
    public void trust(String kid, String spki) {
        synchronized (keys) { keys.put(kid, spki); }
    }

    /** Whether this JVM can verify signatures locally rather than calling out. */
    public static boolean offlineCapable() {
        try {
            KeyFactory.getInstance("Ed25519");
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * Verifies {@code token} was issued for {@code purpose} and has not expired. A failed
     * check is reported as {@code valid=false} with a reason.
     */
    public CompletableFuture<Claims> verify(String token, String purpose) {
        Map<String, Object> wrapper;
        Map<String, Object> claims;
        try {
            // A null token becomes "", so it is reported through the same malformed-token path as
            // a bad string.
            String json = new String(Base64.getUrlDecoder().decode(strip(token)), StandardCharsets.UTF_8);
            wrapper = Json.object(json);
            String blob = Json.string(wrapper, "blob");
            claims = Json.object(new String(Base64.getDecoder().decode(blob), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return CompletableFuture.completedFuture(Claims.bad("malformed token"));
        }

        // These checks read claims the signature has not yet vouched for, which is acceptable
        // because they can only reject. purpose must be non-null.
        if (!purpose.equals(Json.string(claims, "purpose"))) {
            return CompletableFuture.completedFuture(Claims.bad("wrong purpose"));
        }
        // Claim times are in epoch seconds. A token whose exp equals now still passes; it is
        // rejected only once now exceeds exp.
        long now = System.currentTimeMillis() / 1000;
        if (Json.number(claims, "exp") < now) {
            return CompletableFuture.completedFuture(Claims.bad("expired"));
        }
        // Allow two minutes of clock skew, but no more: an issue time far in the future
        // is a token that should not be trusted.
        if (Json.number(claims, "iat") > now + 120) {
            return CompletableFuture.completedFuture(Claims.bad("issued in the future"));
        }

        // Both paths return the locally decoded claims, so the result looks the same whichever one
        // ran.
        if (!offlineCapable()) return online(token, purpose, claims);

        String kid = Json.string(wrapper, "kid");
        // keyFor yields null when the kid is still unknown after the latest fetch; a lookup made
        // while a fetch is under way waits for it. A new fetch starts at most every five minutes.
        return keyFor(kid).thenApply(spki -> {
            if (spki == null) return Claims.bad("unknown signing key " + kid);
            try {
                PublicKey key = KeyFactory.getInstance("Ed25519")
                        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(spki)));
                Signature sig = Signature.getInstance("Ed25519");
                sig.initVerify(key);
                // The signature covers the base64 blob text, not the decoded claims, so
                // the exact bytes sent must be what is verified.
                sig.update(Json.string(wrapper, "blob").getBytes(StandardCharsets.US_ASCII));
                byte[] signature = Base64.getDecoder().decode(Json.string(wrapper, "sig"));
                // A valid result always carries an empty error string rather than null.
                return sig.verify(signature) ? new Claims(true, claims, "") : Claims.bad("bad signature");
            } catch (Exception e) {
                // Covers a bad key encoding, undecodable sig text and provider errors, so
                // verification always completes with a result.
                return Claims.bad("could not verify: " + e.getClass().getSimpleName());
            }
        });
    }

    private static String strip(String token) {
        return token == null ? "" : token.trim();
    }

    private CompletableFuture<String> keyFor(String kid) {
        CompletableFuture<Void> started;
        synchronized (keys) {
            String known = keys.get(kid);
            if (known != null) return CompletableFuture.completedFuture(known);
            // Unknown key: fetch the current keys, at most once every five minutes. Within that
            // time the lookup waits for the latest fetch, which may still be under way.
            if (System.currentTimeMillis() - fetched < 300_000) {
                return fetch.thenApply(done -> { synchronized (keys) { return keys.get(kid); } });
            }
            fetched = System.currentTimeMillis();
            fetch = started = new CompletableFuture<>();
        }
        return backend.get("/v1/api/keys").handle((response, failure) -> {
            if (response != null && response.ok()) {
                Object list = response.body.get("keys");
                if (list instanceof List) {
                    synchronized (keys) {
                        for (Object entry : (List<?>) list) {
                            if (entry instanceof Map) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> key = (Map<String, Object>) entry;
                                String id = Json.string(key, "kid");
                                String spki = Json.string(key, "spki");
                                // Fetched keys are merged in and never removed. Entries without a
                                // kid or spki are skipped.
                                if (!id.isEmpty() && !spki.isEmpty()) keys.put(id, spki);
                            }
                        }
                    }
                }
            }
            // Null if the fetch failed or did not include this kid.
            synchronized (keys) { return keys.get(kid); }
        }).whenComplete((key, failure) -> started.complete(null));
    }

    private CompletableFuture<Claims> online(String token, String purpose, Map<String, Object> claims) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("token", token);
        body.put("purpose", purpose);
        return backend.post("/v1/api/verify", body).handle((response, failure) -> {
            if (response == null) return Claims.bad("verification service unreachable");
            // The service only decides validity; the claims returned are the ones decoded here.
            if (response.ok() && Json.bool(response.body, "valid")) return new Claims(true, claims, "");
            return Claims.bad(response.error());
        });
    }
}
