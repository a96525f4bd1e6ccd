package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Overlay labels ("ESP") over players: an ARGB tint and a label per player. */
public final class EspStyle implements Message {
	public final List<EspEntry> entries;

	public EspStyle(List<EspEntry> entries) {
		this.entries = entries == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(entries));
	}

	public int type() {
		return 67;
	}

	public void write(WireWriter out) {
		// Each entry is encoded into a fresh writer and embedded as bytes under field 1. This
		// keeps the entry's own field numbers apart from the outer ones.
		for (EspEntry x : entries) {
			WireWriter __nested = new WireWriter(); x.write(__nested); out.bytes(1, __nested.toByteArray());
		}
	}

	static EspStyle read(WireReader in) {
		List<EspEntry> entries = new ArrayList<EspEntry>();
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					byte[] _entries = in.readBytes(4194304);
					// Entries past the 512th are still read in full, then dropped.
					if (entries.size() < 512) {
						entries.add(EspEntry.read(new WireReader(_entries)));
					}
					break;
				default:
					in.skip();
					break;
			}
		}
		return new EspStyle(entries);
	}

	@Override public String toString() { return "EspStyle{entries=" + entries + "}"; }
}
