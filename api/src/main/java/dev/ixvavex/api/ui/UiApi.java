package dev.ixvavex.api.ui;

import java.util.Set;

/**
 * Push server-authored screens and update their nodes by id.
 */
public interface UiApi {
	/**
	 * Present the screen.
	 */
	boolean open(Screen screen);

	/**
	 * Replace the listed nodes by id on the open screen.
	 */
	boolean patch(String screen, Node... nodes);

	/** Delete listed nodes by id from the open screen. */
	boolean remove(String screen, String... nodes);

	/** Replace the open screen title without reopening. */
	boolean retitle(String screen, String title);

	/**
	 * Close the screen.
	 */
	boolean close(String screen);

	/**
	 * Ids of screens this plugin has open.
	 */
	Set<String> openScreens();
}
