/*
 * Tints an entity's fire overlay or resets it, sending entity, color and reset as fields 1 to 3
 * and decoding them in any order.
 */
package dev.ixvavex.api.protocol;

/** Tints an entity's fire overlay, or resets it. */
public final class FireColor implements Message {
	public final String entity;
	public final int color;
	public final boolean reset;

	public FireColor(String entity, int color, boolean reset) {
		this.entity = entity == null ? "" : entity;
		this.color = color;
		// reset and color are independent fields; nothing here ties them, so a message can carry
		// both a color and reset=true.
		this.reset = reset;
	}

	public int type() {
		return TehoProtocol.FIRE_COLOR;
	}

	public void write(WireWriter out) {
		out.string(1, entity);
		out.fixed32(2, color);
		out.bool(3, reset);
	}

	static FireColor read(WireReader in) {
		String entity = "";
		int color = 0;
		boolean reset = false;
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					entity = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					// A message without field 2 decodes with color 0.
					color = in.readFixed32();
					break;
				case 3:
					reset = in.readBool();
					break;
				default:
					in.skip();
					break;
			}
		}
		return new FireColor(entity, color, reset);
	}

	@Override public String toString() { return "FireColor{entity=" + entity + ", color=" + Integer.toHexString(color) + ", reset=" + reset + "}"; }
}
