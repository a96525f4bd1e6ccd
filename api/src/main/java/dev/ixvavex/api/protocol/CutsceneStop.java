/*
 * Asks for the cutscene with the given id to stop, sent as a single string in field 1; a null id
 * is stored and sent as "".
 */
package dev.ixvavex.api.protocol;

/** Stops the named cutscene early. */
public final class CutsceneStop implements Message {
	public final String id;

	public CutsceneStop(String id) {
		this.id = id == null ? "" : id;
	}

	public int type() {
		return TehoProtocol.CUTSCENE_STOP;
	}

	public void write(WireWriter out) {
		out.string(1, id);
	}

	static CutsceneStop read(WireReader in) {
		String id = "";
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					id = in.readString(TehoProtocol.MAX_STRING);
					break;
				// Any other field number is skipped, leaving id as "" if field 1 never appears.
				default:
					in.skip();
					break;
			}
		}
		return new CutsceneStop(id);
	}

	@Override public String toString() { return "CutsceneStop{id=" + id + "}"; }
}
