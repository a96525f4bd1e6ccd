package dev.ixvavex.api.staff;

/** A block to reveal through walls under xray, with its ESP colour. */
public final class XrayBlock {

	private final String block;
	private final int color;

	private XrayBlock(String block, int color) {
		if (block == null || block.isEmpty()) throw new IllegalArgumentException("block id is required");
		// For example, "diamond_ore" becomes "minecraft:diamond_ore". StaffGrant.Builder uses this
		// normalized id as its de-duplication key.
		this.block = block.indexOf(':') < 0 ? "minecraft:" + block : block;
		// Any alpha bits are dropped, leaving 0xRRGGBB.
		this.color = color & 0xFFFFFF;
	}

	public static XrayBlock of(String block, int rgb) { return new XrayBlock(block, rgb); }

	/** Namespaced id such as {@code minecraft:diamond_ore}. */
	public String block() { return block; }
	/** ESP colour as {@code 0xRRGGBB}. */
	public int color() { return color; }
}
