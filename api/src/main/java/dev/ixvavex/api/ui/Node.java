package dev.ixvavex.api.ui;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.UiNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One node of a server screen tree. Build with the static factories and compose with {@link #add(Node...)}; the builder depth is
 * the tree depth. Node ids must be unique within the screen.
 */
public final class Node {
	/** Cosmetic role. */
	public enum Style {
		DEFAULT,
		PRIMARY,
		DANGER,
		SUBTLE,
		TITLE,
		CAPTION,
	}

	private final String id;
	/**
	 * The kind number is sent as-is, one per factory from 0 to 17. tabs() relies on 12 meaning a
	 * tab.
	 */
	private final int kind;
	private String text = "";
	private String value = "";
	private int min;
	private int max;
	private int step;
	private Asset image;
	private String item = "";
	private String player = "";
	private int color;
	private int columns;
	private boolean disabled;
	private String placeholder = "";
	private final List<String> options = new ArrayList<>();
	private long millis;
	private Style style = Style.DEFAULT;
	private int width;
	private int height;
	private String tooltip = "";
	private final List<Node> children = new ArrayList<>();

	private Node(String id, int kind) {
		this.id = Units.require(id, "node id");
		this.kind = kind;
	}

	/**
	 * A vertical container; children stack top to bottom.
	 */
	public static Node stack(String id, Node... children) {
		return new Node(id, TehoProtocol.NODE_STACK).add(children);
	}

	/**
	 * A horizontal container; children sit left to right.
	 */
	public static Node row(String id, Node... children) {
		return new Node(id, TehoProtocol.NODE_ROW).add(children);
	}

	/**
	 * A fixed-column grid; columns clamp to 1..12.
	 */
	public static Node grid(String id, int columns, Node... children) {
		var node = new Node(id, TehoProtocol.NODE_GRID).add(children);
		// For example, 0 columns becomes 1 and 20 becomes 12.
		node.columns = Math.max(1, Math.min(12, columns));
		return node;
	}

	/**
	 * A text line.
	 */
	public static Node text(String id, String text) {
		var node = new Node(id, TehoProtocol.NODE_TEXT);
		node.text = text == null ? "" : text;
		return node;
	}

	/**
	 * An image node rendered from a PNG asset.
	 */
	public static Node image(String id, Asset image, int width, int height) {
		// A null or non-PNG asset is rejected before any node exists. Both sides clamp to 1..1024.
		if (image == null || image.kind() != Asset.Kind.PNG)
			throw new IllegalArgumentException("images must be PNG assets");
		var node = new Node(id, TehoProtocol.NODE_IMAGE);
		node.image = image;
		node.width = Math.max(1, Math.min(1024, width));
		node.height = Math.max(1, Math.min(1024, height));
		return node;
	}

	/**
	 * An item icon.
	 */
	public static Node item(String id, String item) {
		var node = new Node(id, TehoProtocol.NODE_ITEM);
		node.item = Units.item(item);
		return node;
	}

	/**
	 * A push button.
	 */
	public static Node button(String id, String label) {
		var node = new Node(id, TehoProtocol.NODE_BUTTON);
		node.text = label == null ? "" : label;
		return node;
	}

	/**
	 * An on/off toggle holding "true"/"false".
	 */
	public static Node toggle(String id, String label, boolean on) {
		var node = new Node(id, TehoProtocol.NODE_TOGGLE);
		node.text = label == null ? "" : label;
		node.value = on ? "true" : "false";
		return node;
	}

	/**
	 * An integer slider.
	 */
	public static Node slider(String id, String label, int min, int max, int step, int value) {
		var node = new Node(id, TehoProtocol.NODE_SLIDER);
		node.text = label == null ? "" : label;
		// Swapped bounds are put in order, and the value is clamped into them. For example, bounds
		// 10 and 0 with value 15 give min 0, max 10 and value "10".
		node.min = Math.min(min, max);
		node.max = Math.max(min, max);
		// A step below 1 becomes 1.
		node.step = Math.max(1, step);
		node.value = String.valueOf(Math.max(node.min, Math.min(node.max, value)));
		return node;
	}

	/**
	 * Free-text input; maximum length clamps to 1..256.
	 */
	public static Node input(String id, String label, String placeholder, int maxLength) {
		var node = new Node(id, TehoProtocol.NODE_INPUT);
		node.text = label == null ? "" : label;
		node.placeholder = placeholder == null ? "" : placeholder;
		// Input nodes reuse max as their length limit.
		node.max = Math.max(1, Math.min(256, maxLength));
		return node;
	}

	/**
	 * A dropdown.
	 */
	public static Node select(String id, String label, List<String> options, String selected) {
		var node = new Node(id, TehoProtocol.NODE_SELECT);
		node.text = label == null ? "" : label;
		// The options are copied in. A null list throws NullPointerException.
		node.options.addAll(options);
		node.value = selected == null ? "" : selected;
		return node;
	}

	/**
	 * A list of child rows.
	 */
	public static Node list(String id, Node... children) {
		return new Node(id, TehoProtocol.NODE_LIST).add(children);
	}

	/**
	 * A tab strip; each child must be a {@link #tab(String, String, Node...) tab}.
	 */
	public static Node tabs(String id, Node... tabs) {
		// Children are checked before the tab strip is built. A null child throws
		// NullPointerException.
		for (var tab : tabs)
			if (tab.kind != TehoProtocol.NODE_TAB)
				throw new IllegalArgumentException("tabs only hold Node.tab children");
		return new Node(id, TehoProtocol.NODE_TABS).add(tabs);
	}

	/**
	 * One tab holding its children.
	 */
	public static Node tab(String id, String label, Node... children) {
		var node = new Node(id, TehoProtocol.NODE_TAB).add(children);
		node.text = label == null ? "" : label;
		return node;
	}

	/**
	 * A progress bar; fraction clamps to 0-1.
	 */
	public static Node progress(String id, String label, double fraction) {
		var node = new Node(id, TehoProtocol.NODE_PROGRESS);
		node.text = label == null ? "" : label;
		// The fraction is stored as ten-thousandths. For example, 0.25 gives "2500", 1.7 gives
		// "10000" and NaN gives "0".
		node.value = String.valueOf(Math.max(0L, Math.min(10000L, Math.round(fraction * 10000))));
		return node;
	}

	/**
	 * A player head by UUID; size clamps to 8..128.
	 */
	public static Node head(String id, UUID player, int size) {
		var node = new Node(id, TehoProtocol.NODE_HEAD);
		node.player = Units.id(player);
		// The size is kept in width only, and height stays 0.
		node.width = Math.max(8, Math.min(128, size));
		return node;
	}

	/**
	 * A countdown to a wall-clock end instant (ms since epoch).
	 */
	public static Node countdown(String id, String label, long endsAtEpochMs) {
		var node = new Node(id, TehoProtocol.NODE_COUNTDOWN);
		node.text = label == null ? "" : label;
		// End times before the epoch become 0.
		node.millis = Math.max(0L, endsAtEpochMs);
		return node;
	}

	/**
	 * A horizontal divider line.
	 */
	public static Node divider(String id) {
		return new Node(id, TehoProtocol.NODE_DIVIDER);
	}

	/**
	 * Appends children to this container.
	 */
	public Node add(Node... nodes) {
		// Children are appended without a duplicate check. Duplicate ids are only caught by
		// Screen.flatten.
		this.children.addAll(Arrays.asList(nodes));
		return this;
	}

	/** Apply a cosmetic style role. */
	public Node style(Style style) {
		this.style = style == null ? Style.DEFAULT : style;
		return this;
	}

	/** Apply an ARGB tint. */
	public Node color(int argb) {
		this.color = Units.argb(argb);
		return this;
	}

	/** Set the node's disabled flag. */
	public Node disabled(boolean disabled) {
		this.disabled = disabled;
		return this;
	}

	/** Attach a short tooltip. */
	public Node tooltip(String tooltip) {
		this.tooltip = tooltip == null ? "" : tooltip;
		return this;
	}

	/** Attach an icon item id. */
	public Node icon(String item) {
		// This writes the same field as item(), so on an item node it replaces that item.
		this.item = Units.item(item);
		return this;
	}

	/** Optional explicit node size, clamped to 0..2048. */
	public Node size(int width, int height) {
		// This overwrites sizes set by image() or head(), and here 0 is allowed.
		this.width = Math.max(0, Math.min(2048, width));
		this.height = Math.max(0, Math.min(2048, height));
		return this;
	}

	/**
	 * The node's id.
	 */
	public String id() {
		return id;
	}

	/**
	 * The node's children.
	 */
	public List<Node> children() {
		// This is a read-only view, so later add calls still show through it.
		return Collections.unmodifiableList(children);
	}

	/**
	 * Nodes are emitted in pre-order, parent before children, each with its parent's id. Each
	 * image node appends its asset, so a reused asset appears more than once. Recursion depth
	 * equals tree depth.
	 */
	public void flatten(String parent, List<UiNode> out, List<Asset> assets) {
		if (image != null)
			assets.add(image);
		out.add(new UiNode(id, parent, kind, text, value, min, max, step, image == null ? new byte[0] : image
				.hash(), item, player, color, columns, disabled, placeholder, options, millis, style
						.ordinal(), width, height, tooltip));
		for (var child : children)
			child.flatten(id, out, assets);
	}
}
