/*
 * An immutable lag-map cell made through of(), whose constructor clamps the score into 0..100 and
 * turns a null label into an empty string.
 */
package dev.ixvavex.api.staff;

/**
 * One chunk cell of a lag-map snapshot.
 */
public final class LagCell {

	private final int chunkX;
	private final int chunkZ;
	/** Clamped to 0..100. */
	private final int score;
	private final String label;

	private LagCell(int chunkX, int chunkZ, int score, String label) {
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
		// For example, a score of 140 is stored as 100 and a score of -3 as 0.
		this.score = Math.max(0, Math.min(100, score));
		this.label = label == null ? "" : label;
	}

	public static LagCell of(int chunkX, int chunkZ, int score, String label) {
		return new LagCell(chunkX, chunkZ, score, label);
	}

	public int chunkX() { return chunkX; }
	public int chunkZ() { return chunkZ; }
	public int score() { return score; }
	public String label() { return label; }
}
