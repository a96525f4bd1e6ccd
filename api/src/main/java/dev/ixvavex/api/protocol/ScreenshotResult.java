/*
 * Carries a request id, a granted flag, PNG bytes and a width and height as fields 1 to 5. write
 * emits them in that order, and read rebuilds the object field by field until the reader is
 * exhausted.
 */
package dev.ixvavex.api.protocol;

public final class ScreenshotResult implements Message {
    public final int requestId;
    public final boolean granted;
    public final byte[] png;
    public final int width;
    public final int height;

    public ScreenshotResult(int requestId, boolean granted, byte[] png, int width, int height) {
        this.requestId = requestId;
        this.granted = granted;
        // png is only checked for null. Its bytes are not inspected, and width and height are
        // stored as given rather than taken from them.
        this.png = png == null ? new byte[0] : png;
        this.width = width;
        this.height = height;
    }

    @Override public int type() { return TehoProtocol.SCREENSHOT_RESULT; }

    /**
     * Field numbers 1 to 5 must match the cases in read. A value under any other number is skipped
     * there and left at its default.
     */
    @Override public void write(WireWriter out) {
        out.uint(1, requestId);
        out.bool(2, granted);
        out.bytes(3, png);
        out.uint(4, width);
        out.uint(5, height);
    }

    /**
     * With no fields present this yields request id 0, granted false, an empty png and zero width
     * and height. A repeated field keeps its last value.
     */
    static ScreenshotResult read(WireReader in) {
        int requestId = 0;
        boolean granted = false;
        byte[] png = new byte[0];
        int width = 0;
        int height = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: requestId = in.readUint(); break;
                case 2: granted = in.readBool(); break;
                // 4194304 is 4 × 1024 × 1024, the bound passed to every readBytes call in these
                // messages.
                case 3: png = in.readBytes(4194304); break;
                case 4: width = in.readUint(); break;
                case 5: height = in.readUint(); break;
                default: in.skip();
            }
        }
        return new ScreenshotResult(requestId, granted, png, width, height);
    }

    /**
     * png shows only its length, so a 2048-byte image prints as 2048B.
     */
    @Override public String toString() {
        return "ScreenshotResult{requestId=" + requestId + ", granted=" + granted + ", png=" + png.length + "B, width=" + width + ", height=" + height + "}";
    }
}
