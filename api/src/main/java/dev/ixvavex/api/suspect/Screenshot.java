package dev.ixvavex.api.suspect;

/** Reply to a by-name screenshot request. */
public final class Screenshot {
	private final boolean granted;
	private final byte[] png;
	private final int width;
	private final int height;

	/**
	 * Creates a screenshot reply.
	 */
	public Screenshot(boolean granted, byte[] png, int width, int height) {
		this.granted = granted;
		// A null array becomes an empty one. The passed array is kept as-is, but png() hands out
		// clones.
		this.png = png == null ? new byte[0] : png;
		this.width = width;
		this.height = height;
	}

	/** Whether the host granted. */
	public boolean granted() { return granted; }
	/** A copy of the PNG bytes. */
	public byte[] png() { return png.clone(); }
	/** Image width. */
	public int width() { return width; }
	/** Image height. */
	public int height() { return height; }
}
