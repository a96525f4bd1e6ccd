package dev.ixvavex.api.asset;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A piece of content the server hands to Teho clients, addressed by the SHA-256 of its bytes.
 * Instances are immutable values.
 */
public final class Asset {
    /** What the bytes are. PNG and OGG content is checked by its magic bytes. */
    public enum Kind {
        /**
         * 2 << 20 is 2,097,152 bytes (2 MiB). OGG gets 4 << 20, which is 4 MiB.
         */
        PNG(1, 2 << 20),
        OGG(2, 4 << 20),
        /** A Wavefront model. */
        OBJ(3, 2 << 20);

        private final int wire;
        private final int maxBytes;

        Kind(int wire, int maxBytes) {
            this.wire = wire;
            this.maxBytes = maxBytes;
        }

        /** The number that identifies this kind on the wire. */
        public int wire() {return wire;}

        /** The largest size accepted for this kind. */
        public int maxBytes() {return maxBytes;}

        /** Maps a wire number back to a kind, or {@code null} for an unknown one. */
        public static Kind byWire(int wire) {
            // Linear scan over the few kinds. Callers must handle the null returned for an unknown
            // wire number.
            for (Kind k : values()) if (k.wire == wire) return k;
            return null;
        }
    }

    private final Kind kind;
    private final byte[] hash;
    private final byte[] data;

    private Asset(Kind kind, byte[] hash, byte[] data) {
        this.kind = kind;
        this.hash = hash;
        this.data = data;
    }

    /**
     * Takes {@code data}, checks it is what {@code kind} says it is, and addresses it.
     *
     * @param data the raw bytes (a {@code .png} or {@code .ogg} file's contents)
     * @throws IllegalArgumentException when the bytes are missing, not the named kind, or too
     *                                  large for it
     */
    public static Asset of(Kind kind, byte[] data) {
        if (kind == null || data == null || data.length == 0) {
            throw new IllegalArgumentException("an asset needs a kind and some bytes");
        }
        // The size is checked before the signature and before hashing, so oversized input is never
        // hashed.
        if (data.length > kind.maxBytes) {
            throw new IllegalArgumentException(kind + " assets are limited to " + kind.maxBytes
                    + " bytes");
        }
        // OBJ has no branch in check, so any non-empty bytes within its limit are accepted.
        check(kind, data);
        // The clone means later writes to the caller's array cannot change the stored bytes or
        // make them disagree with the hash.
        return new Asset(kind, sha256(data), data.clone());
    }

    private static void check(Kind kind, byte[] data) {
        if (kind == Kind.PNG) {
            // Requiring more than 8 bytes means the four indexes read below always exist.
            if (data.length <= 8
                    || (data[0] & 0xff) != 0x89 || data[1] != 0x50 || data[2] != 0x4e
                    || data[3] != 0x47) {
                throw new IllegalArgumentException("not a PNG image");
            }
        } else if (kind == Kind.OGG) {
            // The length test guards the four indexes read.
            if (data.length <= 4 || data[0] != 0x4f || data[1] != 0x67 || data[2] != 0x67
                    || data[3] != 0x53) {
                throw new IllegalArgumentException("not an Ogg Vorbis file");
            }
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    public Kind kind() {return kind;}

    /** SHA-256 of the bytes. */
    public byte[] hash() {return hash.clone();}

    /** A copy of the bytes themselves. */
    public byte[] data() {return data.clone();}

    public int size() {return data.length;}

    /** The hash as lowercase hex. */
    public String hex() {
        StringBuilder out = new StringBuilder(64);
        for (byte b : hash) {
            // Two hex digits per byte, high nibble first, so the 32-byte hash gives 64 characters.
            out.append(Character.forDigit((b >> 4) & 0xf, 16))
                    .append(Character.forDigit(b & 0xf, 16));
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses only the hash, so the same bytes registered as two kinds (PNG bytes as
        // OBJ, say) compare equal.
        return other instanceof Asset && Arrays.equals(hash, ((Asset) other).hash);
    }

    @Override
    public int hashCode() {return Arrays.hashCode(hash);}

    @Override
    public String toString() {
        // 12 hex digits show the first 6 bytes of the hash.
        return "Asset{" + kind + ", " + hex().substring(0, 12) + ", " + data.length + "B}";
    }
}
