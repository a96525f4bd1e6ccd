/*
 * Dismisses an element by id, tagged with the NOTIFY_DISMISS type; the id travels alone in field 1
 * and a null becomes "".
 */
package dev.ixvavex.api.protocol;

/** Dismisses the element with the given id. */
public final class Dismiss implements Message {
	public final String id;

	public Dismiss(String id) {
		this.id = id == null ? "" : id;
	}

	public int type() {
		return TehoProtocol.NOTIFY_DISMISS;
	}

	public void write(WireWriter out) {
		out.string(1, id);
	}

	static Dismiss read(WireReader in) {
		String id = "";
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					id = in.readString(TehoProtocol.MAX_STRING);
					break;
				default:
					in.skip();
					break;
			}
		}
		// If field 1 appears more than once, the last id read wins.
		return new Dismiss(id);
	}

	@Override public String toString() { return "Dismiss{id=" + id + "}"; }
}
