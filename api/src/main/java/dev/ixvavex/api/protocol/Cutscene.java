/*
 * Carries a camera cutscene as an immutable message. The constructor turns nulls into "" or an
 * empty list, write emits each field under a fixed number, and read rebuilds an instance from a
 * WireReader. Each Keyframe is encoded into its own WireWriter and embedded as a field-2 byte
 * entry, so read hands those bytes to a fresh WireReader for Keyframe.read. The field numbers in
 * write and the cases in read must stay paired.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A multi-keyframe camera cutscene. */
public final class Cutscene implements Message {
	public final String id;
	public final List<Keyframe> frames;
	public final boolean skippable;
	public final boolean hideHud;
	public final boolean letterbox;
	public final boolean loop;
	public final String dimension;

	public Cutscene(String id, List<Keyframe> frames, boolean skippable, boolean hideHud, boolean letterbox, boolean loop, String dimension) {
		this.id = id == null ? "" : id;
		// Copies the caller's list before wrapping it read-only, so later changes to that list do
		// not reach this message.
		this.frames = frames == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(frames));
		this.skippable = skippable;
		this.hideHud = hideHud;
		this.letterbox = letterbox;
		this.loop = loop;
		this.dimension = dimension == null ? "" : dimension;
	}

	public int type() {
		return TehoProtocol.CUTSCENE;
	}

	public void write(WireWriter out) {
		out.string(1, id);
		for (Keyframe x : frames) {
			// One field-2 entry per keyframe, in list order, each holding that keyframe's own
			// encoded bytes.
			WireWriter nested = new WireWriter(); x.write(nested); out.bytes(2, nested.toByteArray());
		}
		out.bool(3, skippable);
		out.bool(4, hideHud);
		out.bool(5, letterbox);
		out.bool(6, loop);
		out.string(7, dimension);
	}

	static Cutscene read(WireReader in) {
		String id = "";
		List<Keyframe> frames = new ArrayList<Keyframe>();
		boolean skippable = false;
		boolean hideHud = false;
		boolean letterbox = false;
		boolean loop = false;
		String dimension = "";
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					id = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					// The bytes are consumed before the MAX_LIST check, so surplus frames are
					// stepped over rather than breaking the parse.
					byte[] framesItem = in.readBytes(4194304);
					if (frames.size() < TehoProtocol.MAX_LIST) {
						frames.add(Keyframe.read(new WireReader(framesItem)));
					}
					break;
				case 3:
					skippable = in.readBool();
					break;
				case 4:
					hideHud = in.readBool();
					break;
				case 5:
					letterbox = in.readBool();
					break;
				case 6:
					loop = in.readBool();
					break;
				case 7:
					dimension = in.readString(TehoProtocol.MAX_STRING);
					break;
				default:
					in.skip();
					break;
			}
		}
		return new Cutscene(id, frames, skippable, hideHud, letterbox, loop, dimension);
	}

	@Override public String toString() { return "Cutscene{id=" + id + ", frames=" + frames + ", skippable=" + skippable + ", hideHud=" + hideHud + ", letterbox=" + letterbox + ", loop=" + loop + ", dimension=" + dimension + "}"; }
}
