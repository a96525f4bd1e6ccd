package dev.ixvavex.api.verify;

import java.util.UUID;

/** The settled result of one verification request. */
public final class Proof {

    public enum Kind { IDENTITY, INTEGRITY }

    private final Kind kind;
    private final boolean valid;
    private final java.util.UUID player;
    private final String name;
    private final String build;
    private final long issuedAt;
    private final long expiresAt;
    private final String error;
    private final String token;

    public Proof(Kind kind, boolean valid, java.util.UUID player, String name, String build,
                 long issuedAt, long expiresAt, String error, String token) {
        this.kind = kind;
        this.valid = valid;
        this.player = player;
        // Null name, build, error and token become "", so their accessors never return null; kind
        // and player are stored as given and may be null.
        this.name = name == null ? "" : name;
        this.build = build == null ? "" : build;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.error = error == null ? "" : error;
        this.token = token == null ? "" : token;
    }

    /** A failed proof carrying only the reason. */
    public static Proof failed(Kind kind, java.util.UUID player, String error) {
        // A failed proof has zero issue and expiry times, empty name, build and token, and valid()
        // false.
        return new Proof(kind, false, player, "", "", 0, 0, error, "");
    }

    public Kind kind() {
        return kind;
    }

    /** Whether the proof is valid. */
    public boolean valid() {
        return valid;
    }

    /** The account the proof belongs to. */
    public java.util.UUID player() {
        return player;
    }

    public String name() {
        return name;
    }

    /** The build identifier; empty when absent. */
    public String build() {
        return build;
    }

    public long issuedAt() {
        return issuedAt;
    }

    public long expiresAt() {
        return expiresAt;
    }

    /** Why validation failed; empty when none was given. */
    public String error() {
        return error;
    }

    /** The token behind this proof; empty for a failed proof. */
    public String token() {
        return token;
    }

    @Override
    public String toString() {
        // The token is never printed. The error shows only when invalid, and the build only when
        // non-empty.
        return "Proof{" + kind + ", " + (valid ? "valid" : "invalid: " + error)
                + ", " + player + (build.isEmpty() ? "" : ", " + build) + "}";
    }
}
