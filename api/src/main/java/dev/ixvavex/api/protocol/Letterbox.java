/*
 * Sends the letterbox state as three fields: on as a bool, and size and fadeMs as uints. read
 * defaults to false and zero, so input with no fields decodes as bars off with size 0 and no fade.
 */
package dev.ixvavex.api.protocol;

/**
 * Toggles the cinematic letterbox bars. {@code size} is the bar size;
 * {@code fadeMs} is the duration of the enter/exit fade.
 */
public final class Letterbox implements Message {

    public final boolean on;
    public final int size;
    public final int fadeMs;

    public Letterbox(boolean on, int size, int fadeMs) {
        this.on = on;
        this.size = size;
        this.fadeMs = fadeMs;
    }

    @Override
    public int type() {
        return TehoProtocol.LETTERBOX;
    }

    @Override
    public void write(WireWriter out) {
        out.bool(1, on);
        out.uint(2, size);
        out.uint(3, fadeMs);
    }

    static Letterbox read(WireReader in) {
        boolean on = false;
        int size = 0;
        int fadeMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: on = in.readBool(); break;
                case 2: size = in.readUint(); break;
                case 3: fadeMs = in.readUint(); break;
                // Unknown field numbers are skipped, so input with extra fields still decodes.
                default: in.skip(); break;
            }
        }
        return new Letterbox(on, size, fadeMs);
    }

    @Override
    public String toString() {
        return "Letterbox{on=" + on + ", size=" + size + ", fadeMs=" + fadeMs + "}";
    }
}
