package dev.ixvavex.api.ui;

/**
 * One player action on a screen, delivered to its {@link UiHandler}.
 */
public final class UiInteraction {
	/**
	 * Interaction kind.
	 */
	public enum Action {
		/**
		 * A node was clicked.
		 */
		CLICK,
		/**
		 * A node's value changed.
		 */
		CHANGE,
		/**
		 * A submit.
		 */
		SUBMIT,
		/**
		 * The screen was closed.
		 */
		CLOSED
	}

	private final String screen;
	private final String node;
	private final Action action;
	private final String value;

	/**
	 * Creates an interaction object.
	 */
	public UiInteraction(String screen, String node, Action action, String value) {
		this.screen = screen;
		this.node = node;
		this.action = action;
		// Only value is defaulted. The other fields are kept exactly as passed.
		this.value = value == null ? "" : value;
	}

	/**
	 * Maps a protocol action ordinal to {@link Action}, or {@code null} when unknown.
	 */
	public static Action action(int wire) {
		var all = Action.values();
		// Out-of-range ordinals, including negatives, give null instead of throwing. The Action
		// order must match the protocol numbering.
		return wire >= 0 && wire < all.length ? all[wire] : null;
	}

	/**
	 * The screen the interaction targeted.
	 */
	public String screen() {
		return screen;
	}

	/**
	 * The node id the interaction targeted.
	 */
	public String node() {
		return node;
	}

	/**
	 * The kind of interaction.
	 */
	public Action action() {
		return action;
	}

	/** Raw value, never null. */
	public String value() {
		return value;
	}

	/**
	 * Whether this is a click on the node with this id.
	 */
	public boolean clicked(String nodeId) {
		// Only CLICK counts, so a CHANGE on the same node gives false.
		return action == Action.CLICK && node.equals(nodeId);
	}

	/**
	 * Whether the value is "true".
	 */
	public boolean booleanValue() {
		// The match is exact and case-sensitive, so "TRUE" gives false.
		return "true".equals(value);
	}

	/**
	 * The value as an integer, or 0 when it is not numeric.
	 */
	public int intValue() {
		try {
			// Empty, non-numeric or out-of-int-range values all give 0, the same as a real "0".
			return Integer.parseInt(value);
		} catch (NumberFormatException malformed) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "UiInteraction{" + screen + "/" + node + " " + action + " " + value + "}";
	}
}
