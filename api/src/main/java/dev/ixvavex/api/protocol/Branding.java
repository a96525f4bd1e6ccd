/*
 * Carries a branding overlay: an accent color, three raw image byte arrays, a tagline and a reset
 * flag, as one immutable message that write and read map to fields 1 to 6.
 */
package dev.ixvavex.api.protocol;

/** Branding overlay (accent color + logo/banner/background + tagline). */
public final class Branding implements Message {
    public final int accent; public final byte[] logo, banner, background; public final String tagline; public final boolean reset;
    public Branding(int accent, byte[] logo, byte[] banner, byte[] background, String tagline, boolean reset) {
        // Null arrays become empty arrays, so toString and write can use .length and iterate them
        // without null checks. The given arrays are stored as passed, so changes the caller makes
        // to them later show through.
        this.accent = accent; this.logo = logo == null ? new byte[0] : logo; this.banner = banner == null ? new byte[0] : banner;
        this.background = background == null ? new byte[0] : background; this.tagline = tagline == null ? "" : tagline; this.reset = reset;
    }
    @Override public int type() { return TehoProtocol.BRANDING_SET; }
    @Override public void write(WireWriter w) { w.fixed32(1, accent); w.bytes(2, logo); w.bytes(3, banner); w.bytes(4, background); w.string(5, tagline); w.bool(6, reset); }
    static Branding read(WireReader r) {
        int accent = 0; byte[] logo = new byte[0], banner = new byte[0], bg = new byte[0]; String tagline = ""; boolean reset = false;
        while (r.hasNext()) { switch (r.nextField()) {
            // Each image is capped at 1 << 22 bytes when read. A message that large is over
            // TehoProtocol.MAX_FRAME, so Chunking.frames sends it as Chunk slices.
            case 1: accent = r.readFixed32(); break; case 2: logo = r.readBytes(1 << 22); break; case 3: banner = r.readBytes(1 << 22); break;
            case 4: bg = r.readBytes(1 << 22); break; case 5: tagline = r.readString(TehoProtocol.MAX_STRING); break; case 6: reset = r.readBool(); break; default: r.skip(); } }
        return new Branding(accent, logo, banner, bg, tagline, reset);
    }
    /**
     * Images appear only as byte counts, for example logo=1024B, so logging stays short.
     */
    @Override public String toString() { return "Branding{accent=" + Integer.toHexString(accent) + ", logo=" + logo.length + "B, banner=" + banner.length + "B, background=" + background.length + "B, tagline=" + tagline + ", reset=" + reset + '}'; }
}
