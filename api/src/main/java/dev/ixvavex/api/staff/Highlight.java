/*
 * Describes one world highlight as an immutable value made through a Builder: the static factories
 * entity, block and area each fix the id and the target kind, and fill in the target's position or
 * uuid. Optional setters on the Builder then override defaults for dimension, colour, label,
 * style, tracer and lifetime. build() copies the fields into a Highlight. An area is tagged
 * Target.Kind.NONE, so a reader tells it apart from a block or an entity by its kind alone.
 */
package dev.ixvavex.api.staff;

import java.util.UUID;

/**
 * A world highlight. Pass to {@link StaffApi#highlight}.
 */
public final class Highlight {

	public enum Style { OUTLINE, FILL, BOTH }

	private final String id;
	private final Target.Kind kind;
	private final UUID entity;
	/**
	 * For a block only x, y and z are set and x2, y2 and z2 stay 0; for an area x, y and z hold
	 * the minimum corner and x2, y2 and z2 the maximum.
	 */
	private final int x, y, z, x2, y2, z2;
	private final String dimension;
	private final int argb;
	private final String label;
	private final Style style;
	private final boolean tracer;
	/**
	 * When set through lifetime this is never negative; it is 0 unless a lifetime is given.
	 */
	private final int ttlMs;

	private Highlight(Builder b) {
		this.id = b.id;
		this.kind = b.kind;
		this.entity = b.entity;
		this.x = b.x; this.y = b.y; this.z = b.z;
		this.x2 = b.x2; this.y2 = b.y2; this.z2 = b.z2;
		this.dimension = b.dimension;
		this.argb = b.argb;
		this.label = b.label;
		this.style = b.style;
		this.tracer = b.tracer;
		this.ttlMs = b.ttlMs;
	}

	/** Highlight an entity. */
	public static Builder entity(String id, UUID entity) {
		Builder b = new Builder(id, Target.Kind.ENTITY);
		b.entity = entity;
		return b;
	}

	/** Highlight the block at a position. */
	public static Builder block(String id, int x, int y, int z) {
		Builder b = new Builder(id, Target.Kind.BLOCK);
		b.x = x; b.y = y; b.z = z;
		return b;
	}

	/** Highlight an area between two corners. */
	public static Builder area(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
		Builder b = new Builder(id, Target.Kind.NONE);
		// Corners are normalised so the first corner is always the minimum: area(id, 10, 5, -3, 2,
		// 8, -7) stores x, y, z = 2, 5, -7 and x2, y2, z2 = 10, 8, -3.
		b.x = Math.min(x1, x2); b.y = Math.min(y1, y2); b.z = Math.min(z1, z2);
		b.x2 = Math.max(x1, x2); b.y2 = Math.max(y1, y2); b.z2 = Math.max(z1, z2);
		return b;
	}

	public String id() { return id; }
	public Target.Kind kind() { return kind; }
	public UUID entity() { return entity; }
	public int x() { return x; }
	public int y() { return y; }
	public int z() { return z; }
	public int x2() { return x2; }
	public int y2() { return y2; }
	public int z2() { return z2; }
	public String dimension() { return dimension; }
	public int argb() { return argb; }
	public String label() { return label; }
	public Style style() { return style; }
	public boolean tracer() { return tracer; }
	public int ttlMs() { return ttlMs; }

	public static final class Builder {
		private final String id;
		private final Target.Kind kind;
		private UUID entity;
		private int x, y, z, x2, y2, z2;
		private String dimension = "";
		/**
		 * The default colour is fully opaque (alpha byte FF) with RGB B07CFF.
		 */
		private int argb = 0xFFB07CFF;
		private String label = "";
		private Style style = Style.OUTLINE;
		private boolean tracer;
		private int ttlMs;

		/**
		 * A null or empty id throws here, so no Highlight can exist without an id; the kind is
		 * fixed at this point and no setter changes it.
		 */
		private Builder(String id, Target.Kind kind) {
			if (id == null || id.isEmpty()) throw new IllegalArgumentException("highlight id is required");
			this.id = id;
			this.kind = kind;
		}

		/**
		 * A null dimension is stored as an empty string.
		 */
		public Builder dimension(String dimensionKey) { this.dimension = dimensionKey == null ? "" : dimensionKey; return this; }
		/** Colour as {@code 0xRRGGBB}; full alpha is assumed. */
		public Builder color(int rgb) { this.argb = 0xFF000000 | (rgb & 0xFFFFFF); return this; }
		/**
		 * Unlike color, this keeps the caller's alpha byte as given, so 0x80FF0000 is red with
		 * alpha 0x80.
		 */
		public Builder argb(int argb) { this.argb = argb; return this; }
		public Builder label(String text) { this.label = text == null ? "" : text; return this; }
		public Builder style(Style style) { this.style = style; return this; }
		public Builder tracer(boolean enabled) { this.tracer = enabled; return this; }
		/** Lifetime in milliseconds; negative values become {@code 0}. */
		public Builder lifetime(int milliseconds) { this.ttlMs = Math.max(0, milliseconds); return this; }

		/**
		 * Every field is a primitive, String, UUID or enum, so changing the builder after build
		 * does not alter a Highlight already built.
		 */
		public Highlight build() { return new Highlight(this); }
	}
}
