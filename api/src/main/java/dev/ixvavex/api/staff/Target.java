/*
 * An immutable value with a kind plus either a uuid (PLAYER, ENTITY) or block coordinates (BLOCK);
 * fields that do not apply are null or 0. The factories set one shape each. of decodes raw fields
 * and falls back to none when they do not fit.
 */
package dev.ixvavex.api.staff;

import java.util.Locale;
import java.util.UUID;

/**
 * What staff is aiming at: nothing, a player, an entity or a block.
 */
public final class Target {

	public enum Kind { NONE, PLAYER, BLOCK, ENTITY }

	private final Kind kind;
	private final UUID id;
	private final int x, y, z;

	private Target(Kind kind, UUID id, int x, int y, int z) {
		this.kind = kind;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Target none() { return new Target(Kind.NONE, null, 0, 0, 0); }

	public static Target player(UUID id) { return new Target(Kind.PLAYER, id, 0, 0, 0); }

	public static Target entity(UUID id) { return new Target(Kind.ENTITY, id, 0, 0, 0); }

	public static Target block(int x, int y, int z) { return new Target(Kind.BLOCK, null, x, y, z); }

	/** From a kind ordinal plus the raw fields; a missing or malformed uuid gives {@link #none()}. */
	public static Target of(int kind, String id, int x, int y, int z) {
		UUID uuid = null;
		try {
			// UUID.fromString throws IllegalArgumentException on a badly formed string; the catch
			// turns that into a null uuid.
			uuid = (id == null || id.isEmpty()) ? null : UUID.fromString(id);
		} catch (IllegalArgumentException malformed) {
			uuid = null;
		}
		// The numbers follow the Kind ordinals: 1 is PLAYER, 2 is BLOCK and 3 is ENTITY, while 0
		// and any other value give none. A player or entity without a valid uuid also gives none,
		// for example of(1, "", 0, 0, 0). A block ignores the id string.
		switch (kind) {
			case 1: return uuid == null ? none() : player(uuid);
			case 2: return block(x, y, z);
			case 3: return uuid == null ? none() : entity(uuid);
			default: return none();
		}
	}

	public Kind kind() { return kind; }
	public UUID id() { return id; }
	public int x() { return x; }
	public int y() { return y; }
	public int z() { return z; }

	@Override
	public String toString() {
		switch (kind) {
			case PLAYER:
			// Gives, for example, "player " followed by the uuid, or "entity " followed by the
			// uuid.
			case ENTITY: return kind.name().toLowerCase(Locale.ROOT) + " " + id;
			case BLOCK: return "block " + x + " " + y + " " + z;
			default: return "none";
		}
	}
}
