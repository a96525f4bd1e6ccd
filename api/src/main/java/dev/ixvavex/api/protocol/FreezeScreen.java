/*
 * Turns the freeze on or off and carries a title and body, as fields 1 to 3.
 */
package dev.ixvavex.api.protocol;

/** Freezes or unfreezes the local player, with a title and body. */
public final class FreezeScreen implements Message {
	public final boolean on;
	public final String title;
	public final String body;

	public FreezeScreen(boolean on, String title, String body) {
		this.on = on;
		// Null text becomes "", so write never passes null to out.string.
		this.title = title == null ? "" : title;
		this.body = body == null ? "" : body;
	}

	public int type() {
		return TehoProtocol.FREEZE_SCREEN;
	}

	public void write(WireWriter out) {
		out.bool(1, on);
		out.string(2, title);
		out.string(3, body);
	}

	static FreezeScreen read(WireReader in) {
		// A message missing field 1 decodes the same as one that sends on=false.
		boolean on = false;
		String title = "";
		String body = "";
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					on = in.readBool();
					break;
				case 2:
					title = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 3:
					body = in.readString(TehoProtocol.MAX_STRING);
					break;
				default:
					in.skip();
					break;
			}
		}
		return new FreezeScreen(on, title, body);
	}

	@Override public String toString() { return "FreezeScreen{on=" + on + ", title=" + title + ", body=" + body + "}"; }
}
