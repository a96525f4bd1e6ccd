/*
 * Carries one color and three int timings as fields 1 to 4, and write emits them in that order.
 * read rebuilds a ScreenFade by looping over the reader's fields until it runs out.
 */
package dev.ixvavex.api.protocol;

public final class ScreenFade implements Message {
    public final int color;
    public final int inMs;
    public final int holdMs;
    public final int outMs;

    public ScreenFade(int color, int inMs, int holdMs, int outMs) {
        this.color = color;
        this.inMs = inMs;
        this.holdMs = holdMs;
        this.outMs = outMs;
    }

    @Override public int type() { return TehoProtocol.SCREEN_FADE; }

    @Override public void write(WireWriter out) {
        // color is written with fixed32 and read with readFixed32, while the durations use uint.
        // Writer and reader must change together.
        out.fixed32(1, color);
        out.uint(2, inMs);
        out.uint(3, holdMs);
        out.uint(4, outMs);
    }

    /**
     * Absent fields stay 0. Each case overwrites its local, so a repeated field keeps its last
     * value.
     */
    static ScreenFade read(WireReader in) {
        int color = 0;
        int inMs = 0;
        int holdMs = 0;
        int outMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: color = in.readFixed32(); break;
                case 2: inMs = in.readUint(); break;
                case 3: holdMs = in.readUint(); break;
                case 4: outMs = in.readUint(); break;
                // Unknown field numbers are skipped, so the loop can go on to later fields.
                default: in.skip();
            }
        }
        return new ScreenFade(color, inMs, holdMs, outMs);
    }

    @Override public String toString() {
        // toHexString prints color unsigned, so -16777216 shows as ff000000.
        return "ScreenFade{color=" + Integer.toHexString(color) + ", inMs=" + inMs + ", holdMs=" + holdMs + ", outMs=" + outMs + "}";
    }
}
