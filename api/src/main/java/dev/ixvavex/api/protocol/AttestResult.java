/*
 * Protocol message with a request id, a token and an error in fields 1, 2 and 3. It is laid out
 * the same way as AssertResult but sent under the ATTEST_RESULT type code.
 */
package dev.ixvavex.api.protocol;

public final class AttestResult implements Message {
    public final int requestId;

    public final String token;

    public final String error;

    public AttestResult(int requestId, String token, String error) {
        this.requestId = requestId;
        // A null token or error becomes an empty string, which is also what read yields when the
        // field is absent. Callers should therefore test for empty rather than null.
        this.token = token == null ? "" : token;
        this.error = error == null ? "" : error;
    }

    @Override
    public int type() {
        return TehoProtocol.ATTEST_RESULT;
    }

    @Override
    public void write(WireWriter out) {
        out.uint(1, requestId);
        out.string(2, token);
        out.string(3, error);
    }

    static AttestResult read(WireReader in) {
        int requestId = 0;
        String token = "";
        String error = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    requestId = in.readUint();
                    break;
                case 2:
                    token = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 3:
                    error = in.readString(TehoProtocol.MAX_STRING);
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new AttestResult(requestId, token, error);
    }

    @Override
    public String toString() {
        return "AttestResult{requestId=" + requestId + ", token=" + token + ", error=" + error + "}";
    }
}
