package dev.ixvavex.api.statue;

import dev.ixvavex.api.Units;

import java.util.UUID;

/** A client-only statue definition, backed by its statue protocol record. */
public final class Statue {
	private final dev.ixvavex.api.protocol.Statue wire;

	/**
	 * Statue pose.
	 */
	public enum Pose {
		/**
		 * Each pose is sent as its ordinal, so reordering or inserting constants changes what
		 * existing wire values mean.
		 */
		STAND,
		WAVE,
		SALUTE,
		SIT,
		TROPHY,
	}

	private Statue(dev.ixvavex.api.protocol.Statue wire) {
		this.wire = wire;
	}

	/**
	 * Begins a new statue builder.
	 */
	public static Builder of(String id, UUID player, String name) {
		return new Builder(id, player, name);
	}

	/**
	 * Returns the statue id.
	 */
	public String id() {
		return wire.id;
	}

	/**
	 * Returns the underlying wire payload.
	 */
	public dev.ixvavex.api.protocol.Statue wire() {
		return wire;
	}

	/**
	 * Mutable statue builder with validated constructor helpers.
	 */
	public static final class Builder {
		private final String id;
		private final UUID player;
		private final String name;
		private int x;
		private int y;
		private int z;
		private int yaw;
		private Pose pose = Pose.STAND;
		private int scale = 100;
		private String dimension = "";
		private String label = "";
		private String emote = "";

		private Builder(String id, UUID player, String name) {
			this.id = Units.require(id, "statue id");
			// A player is required because build() calls player.toString(). A null name becomes an
			// empty string.
			if (player == null) throw new IllegalArgumentException("player is required");
			this.player = player;
			this.name = name == null ? "" : name;
		}

		/**
		 * Sets the statue position and yaw.
		 */
		public Builder at(double x, double y, double z, float yaw) {
			// Coordinates and yaw are kept as the ints returned by Units.centi, not as the doubles
			// passed in.
			this.x = Units.centi(x);
			this.y = Units.centi(y);
			this.z = Units.centi(z);
			this.yaw = Units.centi(yaw);
			return this;
		}

		/**
		 * Sets the pose.
		 */
		public Builder pose(Pose pose) {
			this.pose = pose == null ? Pose.STAND : pose;
			return this;
		}

		/** Optional rendered scale percent. Default 100; clamped to 25..400. */
		public Builder scale(double scale) {
			// Whatever Units.percent returns is clamped, so 10 becomes 25 and 1000 becomes 400.
			this.scale = Math.max(25, Math.min(400, Units.percent(scale)));
			return this;
		}

		/**
		 * Sets the dimension key.
		 */
		public Builder dimension(String dimension) {
			this.dimension = dimension == null ? "" : dimension;
			return this;
		}

		/**
		 * Sets the nameplate label.
		 */
		public Builder label(String label) {
			this.label = label == null ? "" : label;
			return this;
		}

		/** Optional emote id. */
		public Builder emote(String emote) {
			this.emote = emote == null ? "" : emote;
			return this;
		}

		/**
		 * Builds the immutable statue payload.
		 */
		public Statue build() {
			// The player travels as its UUID string and the pose as its ordinal.
			return new Statue(new dev.ixvavex.api.protocol.Statue(id, player.toString(), name,
					x, y, z, yaw, pose.ordinal(), scale, dimension, label, emote));
		}
	}
}
