/*
 * Builds protobuf-style field bytes: each field is a varint tag (field number shifted left three,
 * ORed with the wire type) followed by a varint, four little-endian bytes, or a length-prefixed
 * byte array. Methods return this so calls can chain, all appending to one buffer that grows on
 * demand; size and toByteArray expose only the written prefix. The wire-type constants are the
 * ones WireReader checks and skips.
 */
package dev.ixvavex.api.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Writes protobuf-style field bytes into a growing buffer. */
public final class WireWriter {
    public static final int VARINT = 0;
    /** Length-delimited: strings and bytes. */
    public static final int LENGTH = 2;
    public static final int FIXED32 = 5;

    private byte[] buffer = new byte[64];
    private int length;

    public WireWriter rawVarint(long value) {
        // Emits seven bits per byte, low bits first, with the high bit marking continuation; e.g.
        // 300 becomes 0xAC 0x02. The unsigned shift makes negative longs finish, after ten bytes.
        while ((value & ~0x7FL) != 0) {
            put((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        put((byte) value);
        return this;
    }

    public WireWriter tag(int field, int wireType) {
        // For example, field 4 with LENGTH gives tag 4 << 3 | 2 = 34.
        return rawVarint(((long) field << 3) | wireType);
    }

    public WireWriter uint(int field, long value) {
        tag(field, VARINT);
        return rawVarint(value);
    }

    /** ZigZag-encodes signed ints so small negatives stay small on the wire. */
    public WireWriter sint(int field, int value) {
        tag(field, VARINT);
        // ZigZag maps -1 to 1, 1 to 2 and -2 to 3; the mask keeps the result to 32 bits so a
        // negative int does not sign-extend into a ten-byte varint.
        return rawVarint(((value << 1) ^ (value >> 31)) & 0xFFFFFFFFL);
    }

    public WireWriter bool(int field, boolean value) {
        return uint(field, value ? 1 : 0);
    }

    public WireWriter fixed32(int field, int value) {
        tag(field, FIXED32);
        put((byte) value);
        put((byte) (value >>> 8));
        put((byte) (value >>> 16));
        put((byte) (value >>> 24));
        return this;
    }

    public WireWriter string(int field, String value) {
        // A null string or array writes nothing, not even a tag, so a reader sees the field as
        // absent.
        if (value == null) return this;
        return bytes(field, value.getBytes(StandardCharsets.UTF_8));
    }

    public WireWriter bytes(int field, byte[] value) {
        if (value == null) return this;
        tag(field, LENGTH);
        rawVarint(value.length);
        ensure(value.length);
        System.arraycopy(value, 0, buffer, length, value.length);
        length += value.length;
        return this;
    }

    public int size() {
        return length;
    }

    public byte[] toByteArray() {
        // Returns a trimmed copy, so later writes do not alter an array already handed out.
        return Arrays.copyOf(buffer, length);
    }

    private void put(byte value) {
        ensure(1);
        buffer[length++] = value;
    }

    private void ensure(int extra) {
        if (length + extra > buffer.length) {
            // Grows to double size, or to exactly what is needed if that is larger; e.g. 60 of 64
            // bytes used plus 100 more gives max(128, 160) = 160.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + extra));
        }
    }
}
