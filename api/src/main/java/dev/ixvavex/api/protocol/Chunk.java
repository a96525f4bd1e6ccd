/*
 * Carries one slice of a message too large for a single frame. Chunking.frames builds these and
 * Chunking.accept collects them by stream until every index from 0 to total-1 has arrived.
 */
package dev.ixvavex.api.protocol;

/** Transport fragment: one slice of an oversized message. */
public final class Chunk implements Message {
    /**
     * stream groups slices of the same message, index is this slice's position, and total is the
     * slice count, which accept checks against the stream's open buffer.
     */
    public final int stream, index, total; public final byte[] data;
    public Chunk(int stream, int index, int total, byte[] data) { this.stream = stream; this.index = index; this.total = total; this.data = data == null ? new byte[0] : data; }
    @Override public int type() { return TehoProtocol.CHUNK; }
    @Override public void write(WireWriter w) { w.uint(1, stream); w.uint(2, index); w.uint(3, total); w.bytes(4, data); }
    static Chunk read(WireReader r) {
        int stream = 0, index = 0, total = 0; byte[] data = new byte[0];
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: stream = r.readUint(); break; case 2: index = r.readUint(); break; case 3: total = r.readUint(); break;
            // A single slice may carry up to Chunking.MAX_STREAM bytes. Chunking.accept then
            // bounds the summed bytes of the whole stream.
            case 4: data = r.readBytes(Chunking.MAX_STREAM); break; default: r.skip(); } }
        return new Chunk(stream, index, total, data);
    }
    @Override public String toString() { return "Chunk{stream=" + stream + ", index=" + index + ", total=" + total + ", data=" + data.length + "B}"; }
}
