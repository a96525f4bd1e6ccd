/*
 * Message naming the timer id to clear. It encodes that single string as field 1 and decodes it
 * back, leaving the id empty when the field is absent and skipping any other field number.
 */
package dev.ixvavex.api.protocol;

/** Clears a timer. */
public final class TimerRemove implements Message {
    public final String id;

    public TimerRemove(String id) { this.id = id == null ? "" : id; }

    @Override public int type() { return TehoProtocol.TIMER_REMOVE; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
    }

    static TimerRemove read(WireReader in) {
        String id = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new TimerRemove(id);
    }

    @Override public String toString() { return "TimerRemove{id=" + id + "}"; }
}
