package dev.ixvavex.api.staff;

/**
 * Handle for answering one inspect request with an {@link InspectCard}.
 */
public interface InspectResponder {

	/** Whether this request has already been answered. */
	boolean answered();

	/** Send a card about the inspected target. */
	void reply(InspectCard card);

	/** Report that there is nothing to show for this target. */
	default void nothing() {
		// This sends a card with no rows or actions and the default 15000 ms lifetime.
		reply(InspectCard.builder("Nothing to show").build());
	}
}
