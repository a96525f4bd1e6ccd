package dev.ixvavex.api.staff;

import java.util.UUID;

/**
 * An alert raised on staff clients. Pass to {@link StaffApi#alert}.
 */
public final class StaffAlert {

	/** How urgent the alert is; the order is the wire value. */
	public enum Severity { INFO, WARN, HIGH }

	private final String id;
	private final Severity severity;
	private final String title;
	private final String body;
	private final UUID player;
	private final int x, y, z;
	private final String dimension;
	private final int ttlMs;

	private StaffAlert(Builder b) {
		this.id = b.id;
		this.severity = b.severity;
		this.title = b.title;
		this.body = b.body;
		this.player = b.player;
		this.x = b.x; this.y = b.y; this.z = b.z;
		this.dimension = b.dimension;
		this.ttlMs = b.ttlMs;
	}

	public static Builder builder(String id, String title) {
		return new Builder(id, title);
	}

	public String id() { return id; }
	public Severity severity() { return severity; }
	public String title() { return title; }
	public String body() { return body; }
	/** The player the alert is about, or null. */
	public UUID player() { return player; }
	public int x() { return x; }
	public int y() { return y; }
	public int z() { return z; }
	public String dimension() { return dimension; }
	/** Lifetime in milliseconds; 0 leaves it to the client. */
	public int ttlMs() { return ttlMs; }

	public static final class Builder {
		private final String id;
		private final String title;
		private Severity severity = Severity.WARN;
		private String body = "";
		private UUID player;
		private int x, y, z;
		private String dimension = "";
		private int ttlMs;

		private Builder(String id, String title) {
			if (id == null || id.isEmpty()) throw new IllegalArgumentException("alert id is required");
			this.id = id;
			this.title = title == null ? "" : title;
		}

		/** A null severity keeps the default, {@link Severity#WARN}. */
		public Builder severity(Severity severity) { if (severity != null) this.severity = severity; return this; }
		public Builder body(String text) { this.body = text == null ? "" : text; return this; }
		public Builder player(UUID player) { this.player = player; return this; }
		public Builder at(int x, int y, int z, String dimensionKey) {
			this.x = x; this.y = y; this.z = z;
			this.dimension = dimensionKey == null ? "" : dimensionKey;
			return this;
		}

		public StaffAlert build() { return new StaffAlert(this); }
	}
}
