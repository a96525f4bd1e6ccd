package dev.ixvavex.api.suspect;

import java.util.concurrent.CompletableFuture;

/**
 * Reach a player by name: freeze / unfreeze / check frozen, request a screenshot, or read a target's mod list.
 * {@code screenshot} and {@code modList} complete asynchronously.
 */
public interface SuspectApi {
	/**
	 * Freeze a player by name. Returns whether it was granted.
	 */
	boolean freeze(String player, String reason);

	/**
	 * Release a freeze. Returns whether it was granted.
	 */
	boolean unfreeze();

	/**
	 * Whether currently frozen.
	 */
	boolean frozen();

	/**
	 * Request a one-off screenshot of a player.
	 */
	CompletableFuture<Screenshot> screenshot(String player, int quality);

	/**
	 * Read a player's mod list.
	 */
	CompletableFuture<ModListResult> modList(String player);
}
