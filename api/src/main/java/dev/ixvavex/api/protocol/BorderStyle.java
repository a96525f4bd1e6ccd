/*
 * Carries a world border override: a color and two flags, written as fields 1 to 3 and read back
 * in any order, with absent fields left at 0 or false.
 */
package dev.ixvavex.api.protocol;

/** World border style override. */
public final class BorderStyle implements Message {
    public final int color; public final boolean hideWall, reset;
    public BorderStyle(int color, boolean hideWall, boolean reset) { this.color = color; this.hideWall = hideWall; this.reset = reset; }
    @Override public int type() { return TehoProtocol.BORDER_STYLE; }
    @Override public void write(WireWriter w) { w.fixed32(1, color); w.bool(2, hideWall); w.bool(3, reset); }
    static BorderStyle read(WireReader r) {
        int color = 0; boolean hide = false, reset = false;
        while (r.hasNext()) { switch (r.nextField()) {
            // Unknown fields are skipped and repeated ones overwrite earlier values, so a field 2
            // sent twice as true then false decodes as false.
            case 1: color = r.readFixed32(); break; case 2: hide = r.readBool(); break; case 3: reset = r.readBool(); break; default: r.skip(); } }
        return new BorderStyle(color, hide, reset);
    }
    @Override public String toString() { return "BorderStyle{color=" + Integer.toHexString(color) + ", hideWall=" + hideWall + ", reset=" + reset + '}'; }
}
