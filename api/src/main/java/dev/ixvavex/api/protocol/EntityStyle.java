/*
 * Describes how one entity should be styled and round-trips it through WireWriter and WireReader.
 * The constructor replaces null strings with "" and freezes a copy of the hide list. write sends
 * each field under its number, with hide as one field-6 string per element. read accepts fields in
 * any order, keeping the last value of a scalar and appending field-6 strings up to MAX_LIST.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Styles one entity: glow color, name override, hidden parts and a TTL. */
public final class EntityStyle implements Message {
	public final String entity;
	public final int glow;
	public final String name;
	public final int scale;
	public final boolean rainbow;
	public final List<String> hide;
	public final int ttlMs;
	public final boolean hideName;

	public EntityStyle(String entity, int glow, String name, int scale, boolean rainbow, List<String> hide, int ttlMs, boolean hideName) {
		this.entity = entity == null ? "" : entity;
		this.glow = glow;
		this.name = name == null ? "" : name;
		this.scale = scale;
		this.rainbow = rainbow;
		this.hide = hide == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(hide));
		this.ttlMs = ttlMs;
		this.hideName = hideName;
	}

	public int type() {
		return TehoProtocol.ENTITY_STYLE;
	}

	public void write(WireWriter out) {
		out.string(1, entity);
		// glow uses the fixed32 pair on both sides while scale and ttlMs use uint; write and read
		// must keep the same pair for each field number.
		out.fixed32(2, glow);
		out.string(3, name);
		out.uint(4, scale);
		out.bool(5, rainbow);
		for (String x : hide) {
			out.string(6, x);
		}
		out.uint(7, ttlMs);
		out.bool(8, hideName);
	}

	static EntityStyle read(WireReader in) {
		String entity = "";
		int glow = 0;
		String name = "";
		int scale = 0;
		boolean rainbow = false;
		List<String> hide = new ArrayList<String>();
		int ttlMs = 0;
		boolean hideName = false;
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					entity = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					glow = in.readFixed32();
					break;
				case 3:
					name = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 4:
					scale = in.readUint();
					break;
				case 5:
					rainbow = in.readBool();
					break;
				case 6:
					String hideItem = in.readString(TehoProtocol.MAX_STRING);
					// Strings past MAX_LIST are still read, which keeps the reader in step, but
					// they are dropped.
					if (hide.size() < TehoProtocol.MAX_LIST) {
						hide.add(hideItem);
					}
					break;
				case 7:
					ttlMs = in.readUint();
					break;
				case 8:
					hideName = in.readBool();
					break;
				default:
					in.skip();
					break;
			}
		}
		return new EntityStyle(entity, glow, name, scale, rainbow, hide, ttlMs, hideName);
	}

	/**
	 * Integer.toHexString prints glow unsigned, e.g. -16711936 shows as ff00ff00.
	 */
	@Override public String toString() { return "EntityStyle{entity=" + entity + ", glow=" + Integer.toHexString(glow) + ", name=" + name + ", scale=" + scale + ", rainbow=" + rainbow + ", hide=" + hide + ", ttlMs=" + ttlMs + ", hideName=" + hideName + "}"; }
}
