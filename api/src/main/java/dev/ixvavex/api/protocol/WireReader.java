package dev.ixvavex.api.protocol;

import java.nio.charset.StandardCharsets;

/** Reads protobuf-style field bytes with strict bounds and length checks. */
public final class WireReader {
    private final byte[] data;
    private final int end;
    private int position;
    private int wireType = -1;

    public WireReader(byte[] data) {
        this(data, 0, data.length);
    }

    public WireReader(byte[] data, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new ProtocolException("bounds");
        }
        this.data = data;
        this.position = offset;
        this.end = offset + length;
    }

    /** True while another field remains. */
    public boolean hasNext() {
        return position < end;
    }

    /** Reads the next field number. The caller must consume or skip the
     * value before asking for another field. */
    public int nextField() {
        // The tag is the field number shifted left by 3, combined with the wire type. For example,
        // tag 0x1A is field 3 with wire type 2.
        long tag = rawVarint();
        wireType = (int) (tag & 7);
        long field = tag >>> 3;
        // Field 0 and numbers wider than 29 bits are refused, so the cast to int below cannot lose
        // bits.
        if (field < 1 || field > 0x1FFFFFFF) {
            throw new ProtocolException("field number");
        }
        return (int) field;
    }

    public int wireType() {
        return wireType;
    }

    public long rawVarint() {
        long result = 0;
        int shift = 0;
        // At most ten bytes are read, at shifts 0 to 63. A varint that still continues after that
        // throws.
        while (shift < 64) {
            if (position >= end) {
                throw new ProtocolException("truncated varint");
            }
            byte next = data[position++];
            // Little-endian base 128. For example, bytes 0x96 0x01 give 0x16 | (1 << 7) = 150.
            result |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        throw new ProtocolException("varint too long");
    }

    public long readVarint() {
        // The wire type comes from the last nextField(). Reading before any nextField() sees -1
        // and throws.
        expect(WireWriter.VARINT);
        return rawVarint();
    }

    public int readUint() {
        long value = readVarint();
        // A varint that uses bit 63 is negative as a long, so value < 0 rejects it along with
        // values above the int range.
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new ProtocolException("uint range");
        }
        return (int) value;
    }

    /** ZigZag-decodes a signed int. */
    public int readSint() {
        int raw = (int) readVarint();
        // ZigZag decoding: raw 3 gives -2 and raw 4 gives 2.
        return (raw >>> 1) ^ -(raw & 1);
    }

    public boolean readBool() {
        return readVarint() != 0;
    }

    public int readFixed32() {
        expect(WireWriter.FIXED32);
        need(4);
        int value = (data[position] & 0xFF)
                | ((data[position + 1] & 0xFF) << 8)
                | ((data[position + 2] & 0xFF) << 16)
                | ((data[position + 3] & 0xFF) << 24);
        position += 4;
        return value;
    }

    /** @param maxBytes the largest UTF-8 byte length accepted for this
     * field (not a character count). */
    public String readString(int maxBytes) {
        return new String(readBytes(maxBytes), StandardCharsets.UTF_8);
    }

    public byte[] readBytes(int maxBytes) {
        expect(WireWriter.LENGTH);
        long length = rawVarint();
        // The length is checked against the cap before need() and the allocation. The array size
        // is therefore bounded by maxBytes, not by the declared length.
        if (length < 0 || length > maxBytes) {
            throw new ProtocolException("length " + length + " over " + maxBytes);
        }
        need((int) length);
        byte[] out = new byte[(int) length];
        System.arraycopy(data, position, out, 0, out.length);
        position += out.length;
        return out;
    }

    /** Skips an unknown field of whatever wire type the current field has. */
    public void skip() {
        switch (wireType) {
            case WireWriter.VARINT:
                rawVarint();
                break;
            // Wire type 1 is a fixed 8-byte value. WireWriter has no constant for it.
            case 1:
                need(8);
                position += 8;
                break;
            case WireWriter.FIXED32:
                need(4);
                position += 4;
                break;
            case WireWriter.LENGTH: {
                long length = rawVarint();
                // Bounded against what is actually left: a hostile length must
                // neither run past the end nor move the position backwards.
                if (length < 0 || length > end - position) {
                    throw new ProtocolException("skip length");
                }
                position += (int) length;
                break;
            }
            default:
                // Groups and unknown wire types are refused.
                throw new ProtocolException("wire type " + wireType);
        }
    }

    private void expect(int type) {
        if (wireType != type) {
            throw new ProtocolException("wire type " + wireType + " where " + type + " expected");
        }
    }

    private void need(int bytes) {
        // Compares against end - position instead of adding, so position + bytes cannot overflow.
        if (bytes > end - position) {
            throw new ProtocolException("truncated");
        }
    }
}
