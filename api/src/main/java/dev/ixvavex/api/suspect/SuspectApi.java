package dev.ixvavex.api.suspect;

import java.util.concurrent.CompletableFuture;

/**
 * Freeze / unfreeze / check frozen, request a screenshot, or read the player's mod list.
 * {@code screenshot} and {@code modList} complete asynchronously.
 */
public interface SuspectApi {
	/**
	 * Freeze the player behind a screen with this title and body. Returns whether it was granted.
	 */
	boolean freeze(String title, String body);

	/**
	 * Release a freeze. Returns whether it was granted.
	 */
	boolean unfreeze();

	/**
	 * Whether currently frozen.
	 */
	boolean frozen();

	/**
	 * Request a one-off screenshot, telling the player the reason, at most maxWidth (320 to 1920) wide.
	 */
	CompletableFuture<Screenshot> screenshot(String reason, int maxWidth);

	/**
	 * Read the player's mod list, telling the player the reason.
	 */
	CompletableFuture<ModListResult> modList(String reason);
}
