/*
 * Describes a grant as a set of tools, a reason, a radius and three lists of XrayBlock entries for
 * xray, storage ESP and entity ESP. The Builder starts from of or everything and collects these
 * values; each list is keyed by namespaced id, so a repeated id replaces the earlier entry in its
 * first position. build fills an empty list with its DEFAULT_ list when the matching tool is
 * granted, then the constructor freezes copies. toBuilder rebuilds a Builder from a finished
 * grant.
 */
package dev.ixvavex.api.staff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a plugin asks the client to enable for a player. The radius is clamped to 8..128.
 */
public final class StaffGrant {

	/** Ores xray reveals when a build leaves the block list empty. */
	public static final List<XrayBlock> DEFAULT_ORES = Collections.unmodifiableList(Arrays.asList(
		XrayBlock.of("minecraft:diamond_ore", 0x5FE0DC),
		XrayBlock.of("minecraft:deepslate_diamond_ore", 0x5FE0DC),
		XrayBlock.of("minecraft:ancient_debris", 0xB07CFF),
		XrayBlock.of("minecraft:emerald_ore", 0x7CDB8A),
		XrayBlock.of("minecraft:deepslate_emerald_ore", 0x7CDB8A),
		XrayBlock.of("minecraft:gold_ore", 0xFFC24D),
		XrayBlock.of("minecraft:deepslate_gold_ore", 0xFFC24D),
		XrayBlock.of("minecraft:spawner", 0xFF5555)));

	/** Containers storage ESP shows when a build leaves the container list empty. */
	public static final List<XrayBlock> DEFAULT_STORAGE = Collections.unmodifiableList(Arrays.asList(
		XrayBlock.of("minecraft:chest", 0xFFC24D),
		XrayBlock.of("minecraft:trapped_chest", 0xFF9950),
		XrayBlock.of("minecraft:barrel", 0xC08A4D),
		XrayBlock.of("minecraft:ender_chest", 0xB07CFF),
		XrayBlock.of("minecraft:shulker_box", 0xFF7AD9),
		XrayBlock.of("minecraft:hopper", 0x9AA4B1),
		XrayBlock.of("minecraft:dropper", 0x9AA4B1),
		XrayBlock.of("minecraft:dispenser", 0x9AA4B1),
		XrayBlock.of("minecraft:furnace", 0x7A7A7A)));

	/** Entity types entity ESP traces when a build leaves the type list empty. */
	public static final List<XrayBlock> DEFAULT_ENTITIES = Collections.unmodifiableList(Arrays.asList(
		XrayBlock.of("minecraft:item", 0xFFFFFF),
		XrayBlock.of("minecraft:villager", 0x7CDB8A),
		XrayBlock.of("minecraft:armor_stand", 0x9AA4B1),
		XrayBlock.of("minecraft:minecart", 0x9AA4B1),
		XrayBlock.of("minecraft:tnt", 0xFF5555),
		XrayBlock.of("minecraft:wither", 0xB07CFF),
		XrayBlock.of("minecraft:ender_dragon", 0xB07CFF)));

	private final Set<StaffTool> tools;
	private final String reason;
	private final List<XrayBlock> xrayBlocks;
	private final List<XrayBlock> storageBlocks;
	private final List<XrayBlock> entityTypes;
	private final int radius;

	private StaffGrant(Builder b) {
		// b.tools is always an EnumSet, so copyOf works on it directly; builders made through of
		// always hold at least one tool.
		this.tools = Collections.unmodifiableSet(EnumSet.copyOf(b.tools));
		this.reason = b.reason;
		// values() returns the entries in insertion order, so the lists keep the order in which
		// ids were first added.
		this.xrayBlocks = Collections.unmodifiableList(new ArrayList<>(b.blocks.values()));
		this.storageBlocks = Collections.unmodifiableList(new ArrayList<>(b.storage.values()));
		this.entityTypes = Collections.unmodifiableList(new ArrayList<>(b.entities.values()));
		this.radius = b.radius;
	}

	/** Begin a grant covering the given tools. */
	public static Builder of(StaffTool first, StaffTool... rest) {
		Builder b = new Builder();
		b.tools.add(first);
		// EnumSet rejects null, so a null first or a null element in rest throws
		// NullPointerException here.
		b.tools.addAll(Arrays.asList(rest));
		return b;
	}

	/** Begin a grant covering the given tools. */
	public static Builder of(Collection<StaffTool> tools) {
		// An empty collection is rejected so that a grant always covers at least one tool, as the
		// varargs form also ensures.
		if (tools.isEmpty()) throw new IllegalArgumentException("at least one staff tool is required");
		Builder b = new Builder();
		b.tools.addAll(tools);
		return b;
	}

	/** Begin a grant with every tool. */
	public static Builder everything() { return of(EnumSet.allOf(StaffTool.class)); }

	public Set<StaffTool> tools() { return tools; }
	public String reason() { return reason; }
	public List<XrayBlock> xrayBlocks() { return xrayBlocks; }
	public List<XrayBlock> storageBlocks() { return storageBlocks; }
	public List<XrayBlock> entityTypes() { return entityTypes; }
	public int radius() { return radius; }

	/** A builder pre-filled from this grant. */
	public Builder toBuilder() {
		// The grant's own tools are never empty, so of accepts them. Its radius is already in
		// 8..128 and passes through the clamp unchanged. Each list that a granted tool needs is
		// already non-empty, so building the result adds no further defaults.
		Builder b = of(tools).reason(reason).radius(radius);
		b.xray(xrayBlocks).storage(storageBlocks).entities(entityTypes);
		return b;
	}

	public static final class Builder {
		private final Set<StaffTool> tools = EnumSet.noneOf(StaffTool.class);
		private final Map<String, XrayBlock> blocks = new LinkedHashMap<>();
		private final Map<String, XrayBlock> storage = new LinkedHashMap<>();
		private final Map<String, XrayBlock> entities = new LinkedHashMap<>();
		private String reason = "";
		/**
		 * The default of 48 is set directly, without the clamp, and lies within 8..128.
		 */
		private int radius = 48;

		public Builder reason(String reason) { this.reason = reason == null ? "" : reason; return this; }
		public Builder xray(XrayBlock... blocks) {
			// The key is the normalised id from XrayBlock, so diamond_ore and
			// minecraft:diamond_ore collide and the later colour wins.
			for (XrayBlock b : blocks) this.blocks.put(b.block(), b);
			return this;
		}
		public Builder xray(Collection<XrayBlock> blocks) { return xray(blocks.toArray(new XrayBlock[0])); }
		public Builder storage(XrayBlock... blocks) {
			for (XrayBlock b : blocks) this.storage.put(b.block(), b);
			return this;
		}
		public Builder storage(Collection<XrayBlock> blocks) { return storage(blocks.toArray(new XrayBlock[0])); }
		public Builder entities(XrayBlock... types) {
			for (XrayBlock t : types) this.entities.put(t.block(), t);
			return this;
		}
		public Builder entities(Collection<XrayBlock> types) { return entities(types.toArray(new XrayBlock[0])); }
		/**
		 * The value is clamped: radius(4) stores 8, radius(200) stores 128 and radius(64) stores
		 * 64.
		 */
		public Builder radius(int blocks) { this.radius = Math.max(8, Math.min(128, blocks)); return this; }

		public StaffGrant build() {
			// Defaults apply only when the tool is granted and its list is still empty; a list the
			// caller filled is kept as given, and so is a list for a tool that was not granted.
			if (tools.contains(StaffTool.XRAY) && blocks.isEmpty()) {
				xray(DEFAULT_ORES);
			}
			if (tools.contains(StaffTool.STORAGE_ESP) && storage.isEmpty()) {
				storage(DEFAULT_STORAGE);
			}
			if (tools.contains(StaffTool.ENTITY_ESP) && entities.isEmpty()) {
				entities(DEFAULT_ENTITIES);
			}
			// build writes the defaults into this builder's own maps, so xray calls made after a
			// build add to the default ores instead of replacing them.
			return new StaffGrant(this);
		}
	}
}
