/*
 * Describes a colored screen overlay with a vignette flag, fade and lifetime timings and a
 * strength. write encodes it as five numbered fields, and read decodes them back through the same
 * constructor.
 */
package dev.ixvavex.api.protocol;

public final class ScreenTint implements Message {
    public final int color;
    public final boolean vignette;
    public final int fadeMs;
    public final int ttlMs;
    public final int strength;

    public ScreenTint(int color, boolean vignette, int fadeMs, int ttlMs, int strength) {
        this.color = color;
        this.vignette = vignette;
        this.fadeMs = fadeMs;
        this.ttlMs = ttlMs;
        this.strength = strength;
    }

    @Override public int type() { return TehoProtocol.SCREEN_TINT; }

    @Override public void write(WireWriter out) {
        // Color is sent with fixed32 and read back with readFixed32, so the two calls must stay
        // paired on field 1.
        out.fixed32(1, color);
        out.bool(2, vignette);
        out.uint(3, fadeMs);
        out.uint(4, ttlMs);
        out.uint(5, strength);
    }

    static ScreenTint read(WireReader in) {
        int color = 0;
        boolean vignette = false;
        int fadeMs = 0;
        int ttlMs = 0;
        int strength = 0;
        // Absent fields keep zero or false, so an empty body decodes as color 0, no vignette, zero
        // timings and zero strength.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: color = in.readFixed32(); break;
                case 2: vignette = in.readBool(); break;
                case 3: fadeMs = in.readUint(); break;
                case 4: ttlMs = in.readUint(); break;
                case 5: strength = in.readUint(); break;
                default: in.skip();
            }
        }
        return new ScreenTint(color, vignette, fadeMs, ttlMs, strength);
    }

    @Override public String toString() {
        return "ScreenTint{color=" + Integer.toHexString(color) + ", vignette=" + vignette + ", fadeMs=" + fadeMs + ", ttlMs=" + ttlMs + ", strength=" + strength + "}";
    }
}
