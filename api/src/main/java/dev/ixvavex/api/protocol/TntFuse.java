/*
 * Message holding one fuse length in ticks, sent as unsigned field 1. read returns zero ticks when
 * the field is missing, and if field 1 repeats, only the last value is kept.
 */
package dev.ixvavex.api.protocol;

/** Tells the client the TNT fuse length, in ticks. */
public final class TntFuse implements Message {
    public final int fuseTicks;

    public TntFuse(int fuseTicks) { this.fuseTicks = fuseTicks; }

    @Override public int type() { return TehoProtocol.TNT_FUSE; }

    @Override public void write(WireWriter out) {
        out.uint(1, fuseTicks);
    }

    static TntFuse read(WireReader in) {
        int fuseTicks = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: fuseTicks = in.readUint(); break;
                default: in.skip();
            }
        }
        return new TntFuse(fuseTicks);
    }

    @Override public String toString() { return "TntFuse{fuseTicks=" + fuseTicks + "}"; }
}
