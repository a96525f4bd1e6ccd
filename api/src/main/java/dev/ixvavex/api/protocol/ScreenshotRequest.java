/*
 * Asks for a screenshot tied to a request id, with a reason text and a width value. write
 * serializes these as three numbered fields, and read parses them back.
 */
package dev.ixvavex.api.protocol;

public final class ScreenshotRequest implements Message {
    public final int requestId;
    public final String reason;
    public final int maxWidth;

    public ScreenshotRequest(int requestId, String reason, int maxWidth) {
        this.requestId = requestId;
        // A null reason is stored as empty, so write can emit it without a check.
        this.reason = reason == null ? "" : reason;
        this.maxWidth = maxWidth;
    }

    @Override public int type() { return TehoProtocol.SCREENSHOT_REQUEST; }

    @Override public void write(WireWriter out) {
        out.uint(1, requestId);
        out.string(2, reason);
        out.uint(3, maxWidth);
    }

    static ScreenshotRequest read(WireReader in) {
        int requestId = 0;
        String reason = "";
        int maxWidth = 0;
        // Missing fields default to id 0, an empty reason and width 0, and unknown field numbers
        // are skipped.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: requestId = in.readUint(); break;
                case 2: reason = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: maxWidth = in.readUint(); break;
                default: in.skip();
            }
        }
        return new ScreenshotRequest(requestId, reason, maxWidth);
    }

    @Override public String toString() {
        return "ScreenshotRequest{requestId=" + requestId + ", reason=" + reason + ", maxWidth=" + maxWidth + "}";
    }
}
