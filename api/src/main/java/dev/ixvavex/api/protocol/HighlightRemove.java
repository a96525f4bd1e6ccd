/*
 * Names the highlights to remove by id, one field-1 string per id. read rebuilds the list in wire
 * order and stops keeping ids after MAX_LIST.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Removes one or more highlights by id. */
public final class HighlightRemove implements Message {
	public final List<String> ids;

	public HighlightRemove(List<String> ids) {
		this.ids = ids == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(ids));
	}

	public int type() {
		return TehoProtocol.HIGHLIGHT_REMOVE;
	}

	public void write(WireWriter out) {
		for (String x : ids) {
			out.string(1, x);
		}
	}

	static HighlightRemove read(WireReader in) {
		List<String> ids = new ArrayList<String>();
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					String idsItem = in.readString(TehoProtocol.MAX_STRING);
					// Ids beyond the cap are still read, which keeps the stream aligned, and then
					// dropped; duplicates are kept as sent.
					if (ids.size() < TehoProtocol.MAX_LIST) {
						ids.add(idsItem);
					}
					break;
				default:
					in.skip();
					break;
			}
		}
		return new HighlightRemove(ids);
	}

	@Override public String toString() { return "HighlightRemove{ids=" + ids + "}"; }
}
