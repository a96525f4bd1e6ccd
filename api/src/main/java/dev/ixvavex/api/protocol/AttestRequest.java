/*
 * Protocol message holding a request id as uint field 1 and a nonce as string field 2. Decoding
 * starts from 0 and the empty string. Each field is then overwritten by the last occurrence of
 * that field, and unknown field numbers are skipped.
 */
package dev.ixvavex.api.protocol;

public final class AttestRequest implements Message {
    public final int requestId;

    public final String nonce;

    public AttestRequest(int requestId, String nonce) {
        this.requestId = requestId;
        // A null nonce is stored as empty, so write and toString never see null.
        this.nonce = nonce == null ? "" : nonce;
    }

    @Override
    public int type() {
        return TehoProtocol.ATTEST_REQUEST;
    }

    @Override
    public void write(WireWriter out) {
        out.uint(1, requestId);
        out.string(2, nonce);
    }

    static AttestRequest read(WireReader in) {
        int requestId = 0;
        String nonce = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    requestId = in.readUint();
                    break;
                case 2:
                    nonce = in.readString(TehoProtocol.MAX_STRING);
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new AttestRequest(requestId, nonce);
    }

    @Override
    public String toString() {
        return "AttestRequest{requestId=" + requestId + ", nonce=" + nonce + "}";
    }
}
