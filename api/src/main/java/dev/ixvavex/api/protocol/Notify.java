/*
 * Carries a notification with an id, title, body, accent colour, duration and sound flag, and
 * turns it into numbered wire fields and back. write emits fields 1 to 6 in order. read takes the
 * fields in any order, keeps the last value seen for each and skips unknown numbers. It then
 * builds the object through the constructor, so null strings never reach the fields.
 */
package dev.ixvavex.api.protocol;

public final class Notify implements Message {
    public final String id;
    public final String title;
    public final String body;
    public final int accent;
    public final int durationMs;
    public final boolean sound;

    public Notify(String id, String title, String body, int accent, int durationMs, boolean sound) {
        // Null strings become empty, so write and toString never see null.
        this.id = id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.body = body == null ? "" : body;
        this.accent = accent;
        this.durationMs = durationMs;
        this.sound = sound;
    }

    @Override
    public int type() {
        return TehoProtocol.NOTIFY_SHOW;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, title);
        out.string(3, body);
        out.fixed32(4, accent);
        // A negative duration is clamped before it reaches the unsigned writer; for example, -250
        // goes out as 0.
        out.uint(5, Math.max(0, durationMs));
        out.bool(6, sound);
    }

    static Notify read(WireReader in) {
        String id = "", title = "", body = "";
        int accent = 0;
        int durationMs = 0;
        boolean sound = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> id = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> title = in.readString(TehoProtocol.MAX_STRING);
                case 3 -> body = in.readString(TehoProtocol.MAX_STRING);
                case 4 -> accent = in.readFixed32();
                case 5 -> durationMs = in.readUint();
                case 6 -> sound = in.readBool();
                // An unrecognised field number is consumed and ignored, and decoding carries on
                // with the next field.
                default -> in.skip();
            }
        }
        return new Notify(id, title, body, accent, durationMs, sound);
    }

    @Override
    public String toString() {
        // The accent is printed in hex, so -16711936 shows as ff00ff00.
        return "Notify{id=" + id + ", title=" + title + ", body=" + body
                + ", accent=" + Integer.toHexString(accent) + ", durationMs=" + durationMs + ", sound=" + sound + '}';
    }
}
