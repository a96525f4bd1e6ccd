/*
 * Reports the end of a cutscene by id and whether it was skipped, with id in field 1 and skipped
 * in field 2.
 */
package dev.ixvavex.api.protocol;

/**
 * Reports that a cutscene finished or was skipped. {@code skipped}
 * distinguishes a player skip from natural completion.
 */
public final class CutsceneEnded implements Message {
	public final String id;
	public final boolean skipped;

	public CutsceneEnded(String id, boolean skipped) {
		this.id = id == null ? "" : id;
		this.skipped = skipped;
	}

	public int type() {
		return TehoProtocol.CUTSCENE_ENDED;
	}

	public void write(WireWriter out) {
		out.string(1, id);
		out.bool(2, skipped);
	}

	static CutsceneEnded read(WireReader in) {
		String id = "";
		boolean skipped = false;
		// Fields may arrive in any order. A repeated field keeps its last value, unknown numbers
		// are skipped, and absent fields stay "" and false.
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					id = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					skipped = in.readBool();
					break;
				default:
					in.skip();
					break;
			}
		}
		return new CutsceneEnded(id, skipped);
	}

	@Override public String toString() { return "CutsceneEnded{id=" + id + ", skipped=" + skipped + "}"; }
}
