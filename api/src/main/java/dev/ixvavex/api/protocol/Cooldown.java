/*
 * Carries a HUD cooldown entry: an id, a label, a duration, an item name, an optional raw asset
 * and a color. They map to fields 1 to 6 in both write and read.
 */
package dev.ixvavex.api.protocol;

/** On screen cooldown HUD element. */
public final class Cooldown implements Message {
    public final String id, label, item; public final int durationMs, color; public final byte[] asset;
    public Cooldown(String id, String label, int durationMs, String item, byte[] asset, int color) {
        this.id = id == null ? "" : id; this.label = label == null ? "" : label; this.durationMs = durationMs;
        // Null strings become empty and a null asset becomes an empty array, so write and toString
        // can use them directly. The asset array is stored as passed.
        this.item = item == null ? "" : item; this.asset = asset == null ? new byte[0] : asset; this.color = color;
    }
    @Override public int type() { return TehoProtocol.COOLDOWN; }
    /**
     * durationMs uses uint, and color uses fixed32, which toString prints in hex.
     */
    @Override public void write(WireWriter w) { w.string(1, id); w.string(2, label); w.uint(3, durationMs); w.string(4, item); w.bytes(5, asset); w.fixed32(6, color); }
    static Cooldown read(WireReader r) {
        String id = "", label = "", item = ""; int durationMs = 0, color = 0; byte[] asset = new byte[0];
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: id = r.readString(TehoProtocol.MAX_STRING); break; case 2: label = r.readString(TehoProtocol.MAX_STRING); break; case 3: durationMs = r.readUint(); break;
            // The asset is capped at 1 << 22 bytes, the same limit Branding applies to its images.
            // Unknown fields are skipped.
            case 4: item = r.readString(TehoProtocol.MAX_STRING); break; case 5: asset = r.readBytes(1 << 22); break; case 6: color = r.readFixed32(); break; default: r.skip(); } }
        return new Cooldown(id, label, durationMs, item, asset, color);
    }
    @Override public String toString() { return "Cooldown{id=" + id + ", label=" + label + ", durationMs=" + durationMs + ", item=" + item + ", asset=" + asset.length + "B, color=" + Integer.toHexString(color) + '}'; }
}
