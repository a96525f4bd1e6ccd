package dev.ixvavex.api.staff;

/** One row of an {@link InspectCard} or a target-stats panel. */
public final class StatRow {

	private final String label;
	private final String value;
	private final int color;

	private StatRow(String label, String value, int color) {
		this.label = label == null ? "" : label;
		this.value = value == null ? "" : value;
		// The colour is masked to 24 bits, and 0 is what the colourless overload passes. An
		// explicit rgb of 0 or 0xFF000000 therefore looks the same as no colour.
		this.color = color & 0xFFFFFF;
	}

	/** A row without its own colour. */
	public static StatRow of(String label, Object value) {
		// String.valueOf turns a null value into the text "null", not an empty string.
		return new StatRow(label, String.valueOf(value), 0);
	}

	/** A row with its own colour. */
	public static StatRow of(String label, Object value, int rgb) {
		return new StatRow(label, String.valueOf(value), rgb);
	}

	public String label() { return label; }
	public String value() { return value; }
	public int color() { return color; }
}
