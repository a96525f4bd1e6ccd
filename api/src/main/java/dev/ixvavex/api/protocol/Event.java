/*
 * Carries a user interaction as kind, target and value strings plus a requestId, with write and
 * read mapping them to fields 1 to 4 and nulls turned into "".
 */
package dev.ixvavex.api.protocol;

/** A user interaction (or a correlated reply's value). */
public final class Event implements Message {
	public final String kind;
	public final String target;
	public final String value;
	/**
	 * Is 0 when field 4 is missing, so a reader cannot tell an absent id from one sent as 0.
	 */
	public final int requestId;

	public Event(String kind, String target, String value, int requestId) {
		this.kind = kind == null ? "" : kind;
		this.target = target == null ? "" : target;
		this.value = value == null ? "" : value;
		this.requestId = requestId;
	}

	public int type() {
		return TehoProtocol.EVENT;
	}

	public void write(WireWriter out) {
		out.string(1, kind);
		out.string(2, target);
		out.string(3, value);
		out.uint(4, requestId);
	}

	static Event read(WireReader in) {
		String kind = "";
		String target = "";
		String value = "";
		int requestId = 0;
		// Fields are matched by number, not by position, so their order on the wire does not
		// matter.
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					kind = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					target = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 3:
					value = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 4:
					requestId = in.readUint();
					break;
				default:
					in.skip();
					break;
			}
		}
		return new Event(kind, target, value, requestId);
	}

	@Override public String toString() { return "Event{kind=" + kind + ", target=" + target + ", value=" + value + ", requestId=" + requestId + "}"; }
}
