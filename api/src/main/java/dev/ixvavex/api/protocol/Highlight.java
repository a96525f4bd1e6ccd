/*
 * Describes a highlight keyed by id: a kind, an entity, two coordinate triples (x,y,z and
 * x2,y2,z2), a color, label, style, tracer flag, ttlMs and dimension. write emits all fifteen
 * fields in order under numbers 1 to 15. read decodes them by number in any order and leaves
 * missing ones at 0, "" or false. Nothing here checks which fields a given kind uses.
 */
package dev.ixvavex.api.protocol;

/** Marks a world location or entity with a colored, optionally labelled highlight. */
public final class Highlight implements Message {
	public final String id;
	public final int kind;
	public final String entity;
	public final int x;
	public final int y;
	public final int z;
	public final int x2;
	public final int y2;
	public final int z2;
	public final int color;
	public final String label;
	public final int style;
	public final boolean tracer;
	public final int ttlMs;
	public final String dimension;

	/**
	 * Null strings become ""; numeric fields are stored as given, with no range checks.
	 */
	public Highlight(String id, int kind, String entity, int x, int y, int z, int x2, int y2, int z2, int color, String label, int style, boolean tracer, int ttlMs, String dimension) {
		this.id = id == null ? "" : id;
		this.kind = kind;
		this.entity = entity == null ? "" : entity;
		this.x = x;
		this.y = y;
		this.z = z;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		this.color = color;
		this.label = label == null ? "" : label;
		this.style = style;
		this.tracer = tracer;
		this.ttlMs = ttlMs;
		this.dimension = dimension == null ? "" : dimension;
	}

	public int type() {
		return TehoProtocol.HIGHLIGHT;
	}

	public void write(WireWriter out) {
		out.string(1, id);
		out.uint(2, kind);
		out.string(3, entity);
		// Coordinates use the sint pair, kind, style and ttlMs use uint, and color uses fixed32.
		// Each read case must use the same pair as write for that number.
		out.sint(4, x);
		out.sint(5, y);
		out.sint(6, z);
		out.sint(7, x2);
		out.sint(8, y2);
		out.sint(9, z2);
		out.fixed32(10, color);
		out.string(11, label);
		out.uint(12, style);
		out.bool(13, tracer);
		out.uint(14, ttlMs);
		out.string(15, dimension);
	}

	static Highlight read(WireReader in) {
		String id = "";
		int kind = 0;
		String entity = "";
		int x = 0;
		int y = 0;
		int z = 0;
		int x2 = 0;
		int y2 = 0;
		int z2 = 0;
		int color = 0;
		String label = "";
		int style = 0;
		boolean tracer = false;
		int ttlMs = 0;
		String dimension = "";
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					id = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 2:
					kind = in.readUint();
					break;
				case 3:
					entity = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 4:
					x = in.readSint();
					break;
				case 5:
					y = in.readSint();
					break;
				case 6:
					z = in.readSint();
					break;
				case 7:
					x2 = in.readSint();
					break;
				case 8:
					y2 = in.readSint();
					break;
				case 9:
					z2 = in.readSint();
					break;
				case 10:
					color = in.readFixed32();
					break;
				case 11:
					label = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 12:
					style = in.readUint();
					break;
				case 13:
					tracer = in.readBool();
					break;
				case 14:
					ttlMs = in.readUint();
					break;
				case 15:
					dimension = in.readString(TehoProtocol.MAX_STRING);
					break;
				// Field numbers above 15, or otherwise unknown, are skipped rather than rejected.
				default:
					in.skip();
					break;
			}
		}
		return new Highlight(id, kind, entity, x, y, z, x2, y2, z2, color, label, style, tracer, ttlMs, dimension);
	}

	/**
	 * color prints via Integer.toHexString, e.g. 0 prints as 0 and -1 as ffffffff.
	 */
	@Override public String toString() { return "Highlight{id=" + id + ", kind=" + kind + ", entity=" + entity + ", x=" + x + ", y=" + y + ", z=" + z + ", x2=" + x2 + ", y2=" + y2 + ", z2=" + z2 + ", color=" + Integer.toHexString(color) + ", label=" + label + ", style=" + style + ", tracer=" + tracer + ", ttlMs=" + ttlMs + ", dimension=" + dimension + "}"; }
}
