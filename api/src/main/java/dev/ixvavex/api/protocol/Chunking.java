package dev.ixvavex.api.protocol;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Frame fragmentation: transparently slices one oversized message into Chunk frames on send and reassembles them on receive.
 * Reassembly is bounded (stream size, open streams, stale eviction).
 */
public final class Chunking {

    public static final int MAX_STREAM = 4 << 20;
    public static final int SLICE = 30_000;
    private static final int MAX_OPEN = 8;
    private static final long STALE_MS = 30_000;

    private final Map<Integer, Partial> open = new HashMap<>();

    /** Encode a message into one frame, or several Chunk frames if oversized. */
    public static List<byte[]> frames(Message m, int stream) {
        WireWriter w = new WireWriter();
        w.rawVarint(m.type());
        m.write(w);
        byte[] payload = w.toByteArray();
        List<byte[]> out = new ArrayList<>();
        // Payloads up to 32000 bytes go out whole. Larger ones are cut into 30,000-byte slices,
        // e.g. 65,000 bytes gives total 3: 30,000, 30,000 and 5,000.
        if (payload.length <= TehoProtocol.MAX_FRAME) {
            out.add(payload);  // normal path
            return out;
        }
        // Anything over 4,194,304 bytes is refused before slicing, matching the receive-side
        // limit.
        if (payload.length > MAX_STREAM)
            throw new ProtocolException("message " + payload.length + " over " + MAX_STREAM);
        int total = (payload.length + SLICE - 1) / SLICE;
        for (int i = 0; i < total; i++) {
            int off = i * SLICE;
            int end = Math.min(payload.length, off + SLICE);
            byte[] slice = Arrays.copyOfRange(payload, off, end);
            out.add(TehoProtocol.encode(new Chunk(stream, i, total, slice)));
        }
        return out;
    }

    /**
     * Feed an inbound Chunk; returns the completed inner payload bytes once the stream finishes,
     * else null. The caller decodes those bytes with decodeWhole. Validates stream bounds.
     */
    public synchronized byte[] accept(Chunk c, long now) {
        expire(now);
        // total must be at least 1 and index below it. total·SLICE may not exceed MAX_STREAM +
        // SLICE, so total tops out at 140 (140·30,000 = 4,200,000 ≤ 4,224,304).
        if (c.total < 1 || c.index >= c.total || (long) c.total * SLICE > (long) MAX_STREAM + SLICE)
            throw new ProtocolException("chunk bounds");
        Partial p = open.get(c.stream);
        // A chunk whose total differs from the open stream's restarts that stream and drops the
        // parts gathered so far. The open-stream limit applies only to new ids.
        if (p == null || p.parts.length != c.total) {
            if (open.size() >= MAX_OPEN && p == null) throw new ProtocolException("too many open streams");
            p = new Partial(c.total, now);
            open.put(c.stream, p);
        }
        // A repeated index is ignored, so bytes and received count each part once; it still
        // refreshes touched.
        if (p.parts[c.index] == null) {
            p.bytes += c.data.length;
            if (p.bytes > MAX_STREAM) {  // bomb guard
                open.remove(c.stream);
                throw new ProtocolException("stream over " + MAX_STREAM);
            }
            p.parts[c.index] = c.data;
            p.received++;
        }
        p.touched = now;
        if (p.received < p.parts.length) return null;
        open.remove(c.stream);
        ByteArrayOutputStream all = new ByteArrayOutputStream(p.bytes);
        for (byte[] part : p.parts) all.write(part, 0, part.length);
        return all.toByteArray();
    }

    public synchronized void clear() { open.clear(); }

    /**
     * Runs at the start of every accept, so streams idle for over 30 s are dropped even if their
     * id never comes back.
     */
    private void expire(long now) {
        Iterator<Partial> it = open.values().iterator();
        while (it.hasNext())
            if (now - it.next().touched > STALE_MS) it.remove();
    }

    private static final class Partial {
        final byte[][] parts;
        int received, bytes;
        long touched;
        Partial(int total, long now) {
            parts = new byte[total][];
            touched = now;
        }
    }

    /** Decode a reassembled payload (a full type+body message). */
    public static Message decodeWhole(byte[] payload) {
        if (payload == null || payload.length == 0 || payload.length > MAX_STREAM)
            throw new ProtocolException("stream size");
        // nesting guard: reject Chunk-in-Chunk
        WireReader r = new WireReader(payload);
        // Only the type varint is read here, to refuse Chunk-in-Chunk before a full decode.
        long type = r.rawVarint();
        if (type == TehoProtocol.CHUNK) throw new ProtocolException("nested chunk");
        // unbounded path for oversized rebuild
        if (payload.length > TehoProtocol.MAX_FRAME)
            return TehoProtocol.decodeUnbounded(payload);
        return TehoProtocol.decode(payload);
    }
}
