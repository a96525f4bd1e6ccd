package dev.ixvavex.api.protocol;

/**
 * Server-to-client request for the receiving client's mod list. The reply is a
 * {@link ModList} carrying the same {@code requestId}. {@code reason} is the text
 * shown to the user with the request.
 */
public final class ModListRequest implements Message {

    public final int requestId;
    public final String reason;

    public ModListRequest(int requestId, String reason) {
        this.requestId = requestId;
        this.reason = reason == null ? "" : reason;
    }

    @Override
    public int type() {
        return TehoProtocol.MOD_LIST_REQUEST;
    }

    @Override
    public void write(WireWriter out) {
        // The matching ModList carries this requestId back, so two pending requests that share a
        // value cannot be told apart by their replies.
        out.uint(1, requestId);
        out.string(2, reason);
    }

    static ModListRequest read(WireReader in) {
        int requestId = 0;
        String reason = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: requestId = in.readUint(); break;
                // reason is read with a 1024 limit; when absent it decodes as "".
                case 2: reason = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip(); break;
            }
        }
        return new ModListRequest(requestId, reason);
    }

    @Override
    public String toString() {
        return "ModListRequest{requestId=" + requestId + ", reason=" + reason + "}";
    }
}
