/*
 * Describes one on-screen title: two text lines, an animation code, three phase durations in
 * milliseconds, a tint and a scale. write encodes each value under field numbers 1 to 8, and read
 * decodes the same numbers. Anything missing falls back to zero or empty, and unknown numbers are
 * skipped.
 */
package dev.ixvavex.api.protocol;

/** Draws a big title on screen, animated in and out. */
public final class Title implements Message {
    public final String title;
    /** Optional second line. */
    public final String subtitle;
    /** How it animates. */
    public final int animation;
    public final int fadeInMs;
    public final int stayMs;
    public final int fadeOutMs;
    /** RGB tint. */
    public final int color;
    /** Title text scale. */
    public final int scale;

    public Title(String title, String subtitle, int animation, int fadeInMs, int stayMs,
                 int fadeOutMs, int color, int scale) {
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.animation = animation;
        this.fadeInMs = fadeInMs;
        this.stayMs = stayMs;
        this.fadeOutMs = fadeOutMs;
        this.color = color;
        this.scale = scale;
    }

    @Override public int type() { return TehoProtocol.TITLE; }

    @Override public void write(WireWriter out) {
        out.string(1, title);
        out.string(2, subtitle);
        out.uint(3, animation);
        // The three durations go out in the unsigned encoding, in the order fade-in, stay,
        // fade-out. read maps 4, 5 and 6 back to the same fields, so swapping a number here
        // without swapping it in read would silently swap two phases.
        out.uint(4, fadeInMs);
        out.uint(5, stayMs);
        out.uint(6, fadeOutMs);
        // Color is written as fixed32 and read back with readFixed32; each writer call must pair
        // with the matching reader call for that field number.
        out.fixed32(7, color);
        out.uint(8, scale);
    }

    static Title read(WireReader in) {
        String title = ""; String subtitle = ""; int animation = 0; int fadeInMs = 0; int stayMs = 0;
        int fadeOutMs = 0; int color = 0; int scale = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: title = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: subtitle = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: animation = in.readUint(); break;
                case 4: fadeInMs = in.readUint(); break;
                case 5: stayMs = in.readUint(); break;
                case 6: fadeOutMs = in.readUint(); break;
                case 7: color = in.readFixed32(); break;
                case 8: scale = in.readUint(); break;
                default: in.skip();
            }
        }
        // A zero scale or duration here may mean the field was absent or was sent as zero, since
        // read starts every int at 0 and the constructor keeps values as given.
        return new Title(title, subtitle, animation, fadeInMs, stayMs, fadeOutMs, color, scale);
    }

    @Override public String toString() {
        return "Title{title=" + title + ", subtitle=" + subtitle + ", animation=" + animation
            + ", fadeInMs=" + fadeInMs + ", stayMs=" + stayMs + ", fadeOutMs=" + fadeOutMs
            + ", color=" + Integer.toHexString(color) + ", scale=" + scale + "}";
    }
}
