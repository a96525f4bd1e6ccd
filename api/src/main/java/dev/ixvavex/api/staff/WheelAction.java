/*
 * An immutable action-wheel button whose constructor rejects a null or empty id, uses the id as
 * the label when none is given, adds a minecraft namespace to a bare item id, keeps only the
 * colour's RGB bits and turns a null target into NONE.
 */
package dev.ixvavex.api.staff;

/** A configurable action wheel button. */
public final class WheelAction {

	private final String id;
	private final String label;
	private final String item;
	private final int color;
	private final Target.Kind target;

	private WheelAction(String id, String label, String item, int color, Target.Kind target) {
		if (id == null || id.isEmpty()) throw new IllegalArgumentException("action id is required");
		this.id = id;
		this.label = label == null ? id : label;
		// For example, "compass" becomes "minecraft:compass", "mod:wand" stays as it is, and null
		// or "" become "".
		this.item = (item == null || item.isEmpty()) ? "" : (item.indexOf(':') < 0 ? "minecraft:" + item : item);
		// The mask drops the alpha byte, so 0xFF123456 is stored as 0x123456.
		this.color = color & 0xFFFFFF;
		this.target = target == null ? Target.Kind.NONE : target;
	}

	/** A button without its own colour. */
	public static WheelAction of(String id, String label, String item, Target.Kind target) {
		return new WheelAction(id, label, item, 0, target);
	}

	/**
	 * Returns a new button and leaves this one unchanged, passing every other field through the
	 * same constructor checks.
	 */
	public WheelAction color(int rgb) { return new WheelAction(id, label, item, rgb, target); }

	public String id() { return id; }
	public String label() { return label; }
	public String item() { return item; }
	public int color() { return color; }
	public Target.Kind target() { return target; }
}
