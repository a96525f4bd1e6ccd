package dev.ixvavex.api.ui;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.UiNode;
import dev.ixvavex.api.protocol.UiOpen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A server-authored screen, built from {@link Node}s (flattening a tree into an ordered node list). Interactions go to
 * {@link #handler() a handler}; the image assets collected while building ride along.
 */
public final class Screen {
	/** Maximum node count per screen. */
	public static final int MAX_NODES = 400;

	/** How the screen is presented. */
	public enum Surface {
		/** A modal dialog. */
		MODAL(0),
		/** A side panel. */
		PANEL(1),
		/** A HUD overlay. */
		HUD(2);

		/**
		 * Surfaces carry an explicit wire value, so reordering them is harmless. Anchors are sent
		 * by ordinal, so reordering those is not.
		 */
		private final int wire;

		Surface(int wire) {
			this.wire = wire;
		}
	}

	/** Where a non-modal surface anchors. */
	public enum Anchor {
		CENTER,
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
	}

	private final UiOpen wire;
	private final List<Asset> assets;
	private final UiHandler handler;

	private Screen(UiOpen wire, List<Asset> assets, UiHandler handler) {
		this.wire = wire;
		// This wraps the list passed in without copying. build() always passes a fresh list.
		this.assets = Collections.unmodifiableList(assets);
		this.handler = handler;
	}

	/**
	 * Starts a modal screen builder.
	 */
	public static Builder modal(String id, String title) {
		return new Builder(id, Surface.MODAL, title);
	}

	/**
	 * Starts a side-panel builder (right edge by default).
	 */
	public static Builder panel(String id, String title) {
		return new Builder(id, Surface.PANEL, title).anchor(Anchor.RIGHT);
	}

	/**
	 * Starts a HUD-overlay builder; not closeable and anchored left by default.
	 */
	public static Builder hud(String id) {
		// These are defaults only. Later closeable or anchor calls override them.
		return new Builder(id, Surface.HUD, "").closeable(false).anchor(Anchor.LEFT);
	}

	/**
	 * The screen id.
	 */
	public String id() {
		return wire.id;
	}

	/**
	 * Read-only image assets in node order.
	 */
	public List<Asset> assets() {
		return assets;
	}

	/**
	 * The interaction handler, or {@code null} when none was set.
	 */
	public UiHandler handler() {
		return handler;
	}

	/**
	 * The wire message carried by the open.
	 */
	public UiOpen wire() {
		return wire;
	}

	/**
	 * The whole tree is flattened before checking. Duplicate ids are checked across all levels
	 * first, so a duplicate is reported even when the count also exceeds the limit. The 400 limit
	 * counts every nested node.
	 */
	public static List<UiNode> flatten(String parent, List<Node> nodes, List<Asset> assets) {
		var out = new ArrayList<UiNode>();
		for (var node : nodes)
			node.flatten(parent, out, assets);
		var seen = new HashSet<String>();
		for (var node : out)
			if (!seen.add(node.id))
				throw new IllegalArgumentException("duplicate node id " + node.id);
		if (out.size() > MAX_NODES)
			throw new IllegalArgumentException("a screen holds at most " + MAX_NODES + " nodes");
		return out;
	}

	/**
	 * Mutable state builder for {@link Screen}.
	 */
	public static final class Builder {
		private final String id;
		private final Surface surface;
		private final String title;
		private final List<Node> nodes = new ArrayList<>();
		private int width;
		private boolean closeable = true;
		private Anchor anchor = Anchor.CENTER;
		private UiHandler handler;

		private Builder(String id, Surface surface, String title) {
			this.id = Units.require(id, "screen id");
			this.surface = surface;
			this.title = title == null ? "" : title;
		}

		/**
		 * Appends top-level nodes.
		 */
		public Builder add(Node... nodes) {
			// Nodes are held by reference, so changes made after add still reach build().
			for (var node : nodes)
				this.nodes.add(node);
			return this;
		}

		/**
		 * Preferred width, clamped to 0..1200.
		 */
		public Builder width(int width) {
			this.width = Math.max(0, Math.min(1200, width));
			return this;
		}

		/**
		 * Whether the screen shows a close box (default true).
		 */
		public Builder closeable(boolean closeable) {
			this.closeable = closeable;
			return this;
		}

		/**
		 * Where a panel/HUD anchors on screen.
		 */
		public Builder anchor(Anchor anchor) {
			// A null anchor becomes CENTER, even for a panel or HUD.
			this.anchor = anchor == null ? Anchor.CENTER : anchor;
			return this;
		}

		/**
		 * The interaction handler.
		 */
		public Builder onInteract(UiHandler handler) {
			this.handler = handler;
			return this;
		}

		/**
		 * Validates node ids/capacity and produces the immutable screen record.
		 */
		public Screen build() {
			var assets = new ArrayList<Asset>();
			// Validation happens here, not in add. Each build flattens afresh with a new asset
			// list, and top-level nodes get the parent "".
			var flat = Screen.flatten("", nodes, assets);
			return new Screen(new UiOpen(id, surface.wire, title, flat, width, closeable, anchor
					.ordinal()), assets, handler);
		}
	}
}
