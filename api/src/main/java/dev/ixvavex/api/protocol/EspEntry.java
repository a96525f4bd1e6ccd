/*
 * Holds one player's tint and label and encodes them as a nested record. Unlike the Message types
 * it has no type id and a public read, because EspStyle embeds each entry as bytes and decodes it
 * with EspEntry.read.
 */
package dev.ixvavex.api.protocol;

/** One player's ESP overlay entry. */
public final class EspEntry {
	public final String player;
	public final int color;
	public final String label;

	public EspEntry(String player, int color, String label) {
		this.player = player == null ? "" : player;
		this.color = color;
		this.label = label == null ? "" : label;
	}

	public void write(WireWriter out) {
		out.string(1, player);
		out.fixed32(2, color);
		out.string(3, label);
	}

	public static EspEntry read(WireReader in) {
		String player = "";
		int color = 0;
		String label = "";
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					player = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					// color is 0 when field 2 is absent, the same value a sender gets by passing
					// 0.
					color = in.readFixed32();
					break;
				case 3:
					label = in.readString(TehoProtocol.MAX_STRING);
					break;
				default:
					in.skip();
					break;
			}
		}
		return new EspEntry(player, color, label);
	}

	@Override public String toString() { return "EspEntry{player=" + player + ", color=" + Integer.toHexString(color) + ", label=" + label + "}"; }
}
