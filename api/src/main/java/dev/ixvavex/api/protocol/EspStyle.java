/*
 * Sends a list of EspEntry records, each encoded into its own WireWriter and written as one
 * field-1 byte entry. read turns every such entry back into an EspEntry through a new WireReader
 * over its bytes.
 */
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
		return TehoProtocol.ESP_STYLE;
	}

	public void write(WireWriter out) {
		for (EspEntry x : entries) {
			WireWriter nested = new WireWriter(); x.write(nested); out.bytes(1, nested.toByteArray());
		}
	}

	static EspStyle read(WireReader in) {
		List<EspEntry> entries = new ArrayList<EspEntry>();
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					// The nested bytes are consumed before the MAX_LIST check, so entries past the
					// cap are stepped over instead of derailing the outer stream.
					byte[] entriesItem = in.readBytes(4194304);
					if (entries.size() < TehoProtocol.MAX_LIST) {
						entries.add(EspEntry.read(new WireReader(entriesItem)));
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
