package dev.ixvavex.api.ui;

import dev.ixvavex.api.TehoPlayer;

/** Receives screen interactions. */
@FunctionalInterface
public interface UiHandler {
	/**
	 * Handles an interaction.
	 */
	void handle(TehoPlayer player, UiInteraction interaction);
}
