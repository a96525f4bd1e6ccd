package dev.ixvavex.api.protocol;

/** Transport fragment: one slice of an oversized message. */
public final class Chunk implements Message {
    public final int stream, index, total; public final byte[] data;
    public Chunk(int stream, int index, int total, byte[] data) { this.stream = stream; this.index = index; this.total = total; this.data = data == null ? new byte[0] : data; }
    /**
     * Type 7 marks a transport fragment. Chunking.decodeWhole refuses any reassembled payload
     * whose own type is also 7.
     */
    @Override public int type() { return TehoProtocol.CHUNK; }
    @Override public void write(WireWriter w) { w.uint(1, stream); w.uint(2, index); w.uint(3, total); w.bytes(4, data); }
    static Chunk read(WireReader r) {
        int s = 0, i = 0, t = 0; byte[] d = new byte[0];
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: s = r.readUint(); break; case 2: i = r.readUint(); break; case 3: t = r.readUint(); break;
            // Each slice is capped at MAX_STREAM here; the total across a stream is enforced later
            // in Chunking.accept.
            case 4: d = r.readBytes(Chunking.MAX_STREAM); break; default: r.skip(); } }
        return new Chunk(s, i, t, d);
    }
    @Override public String toString() { return "Chunk{stream=" + stream + ", index=" + index + ", total=" + total + ", data=" + data.length + "B}"; }
}
