/*
 * Carries the answer to a numbered request: a success flag, an error text and a raw byte payload.
 * write sends them as four numbered fields, and read rebuilds them field by field, leaving any
 * absent field at its default.
 */
package dev.ixvavex.api.protocol;

public final class Reply implements Message {
    public final int requestId;
    public final boolean ok;
    public final String error;
    public final byte[] data;

    public Reply(int requestId, boolean ok, String error, byte[] data) {
        this.requestId = requestId;
        this.ok = ok;
        // A null error becomes an empty string and a null data becomes an empty array, so write
        // and toString never see null.
        this.error = error == null ? "" : error;
        this.data = data == null ? new byte[0] : data;
    }

    @Override public int type() { return TehoProtocol.REPLY; }

    @Override public void write(WireWriter out) {
        out.uint(1, requestId);
        out.bool(2, ok);
        out.string(3, error);
        out.bytes(4, data);
    }

    static Reply read(WireReader in) {
        int requestId = 0;
        boolean ok = false;
        String error = "";
        byte[] data = new byte[0];
        // Fields may arrive in any order, a repeated field overwrites the earlier value, and
        // unknown field numbers are skipped.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: requestId = in.readUint(); break;
                case 2: ok = in.readBool(); break;
                case 3: error = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: data = in.readBytes(4194304); break;
                default: in.skip();
            }
        }
        return new Reply(requestId, ok, error, data);
    }

    @Override public String toString() {
        return "Reply{requestId=" + requestId + ", ok=" + ok + ", error=" + error + ", data=" + data.length + "B}";
    }
}
