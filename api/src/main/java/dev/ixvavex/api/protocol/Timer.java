/*
 * Carries one timer's id, label, counting mode, millisecond value, pause flag and tint as an
 * immutable message. write emits each value under a fixed field number, and read rebuilds the
 * object from those same numbers, so the two methods must change together or values will land in
 * the wrong field.
 */
package dev.ixvavex.api.protocol;

/** An on-screen timer / cooldown, identified by id. */
public final class Timer implements Message {
    public final String id;
    /** Short human label. */
    public final String label;
    /** How it counts. */
    public final int mode;
    /** Timer value in milliseconds, interpreted according to {@link #mode}. */
    public final int millis;
    /** Whether the timer is paused. */
    public final boolean paused;
    /** RGB tint. */
    public final int color;

    public Timer(String id, String label, int mode, int millis, boolean paused, int color) {
        // Null strings become empty, so write and toString never see null; read also starts from
        // empty strings, so a missing field decodes the same as a null passed here.
        this.id = id == null ? "" : id;
        this.label = label == null ? "" : label;
        this.mode = mode;
        this.millis = millis;
        this.paused = paused;
        this.color = color;
    }

    @Override public int type() { return TehoProtocol.TIMER; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, label);
        out.uint(3, mode);
        // millis uses the signed encoding, unlike mode, so a negative value such as -500
        // round-trips through readSint as -500.
        out.sint(4, millis);
        out.bool(5, paused);
        out.fixed32(6, color);
    }

    static Timer read(WireReader in) {
        String id = ""; String label = ""; int mode = 0; int millis = 0; boolean paused = false; int color = 0;
        while (in.hasNext()) {
            // Fields may arrive in any order. A repeated number overwrites the earlier value, and
            // an unknown number is passed to skip, so a sender with extra fields can still be
            // read.
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: label = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: mode = in.readUint(); break;
                case 4: millis = in.readSint(); break;
                case 5: paused = in.readBool(); break;
                case 6: color = in.readFixed32(); break;
                default: in.skip();
            }
        }
        return new Timer(id, label, mode, millis, paused, color);
    }

    @Override public String toString() {
        return "Timer{id=" + id + ", label=" + label + ", mode=" + mode + ", millis=" + millis
            + ", paused=" + paused + ", color=" + Integer.toHexString(color) + "}";
    }
}
