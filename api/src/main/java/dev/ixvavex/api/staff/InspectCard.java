/*
 * Collects an inspector card's title, subtitle, ordered stat rows and id-to-label actions in a
 * Builder, then freezes them into an immutable InspectCard. Null title and subtitle become empty
 * strings. The lifetime defaults to 15000 ms and cannot go below 1000 ms.
 */
package dev.ixvavex.api.staff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An inspector card: a title, an optional subtitle, rows of stats and named actions,
 * shown for {@link #ttlMs()} milliseconds.
 */
public final class InspectCard {

	private final String title;
	private final String subtitle;
	private final List<StatRow> rows;
	private final Map<String, String> actions;
	private final int ttlMs;

	private InspectCard(Builder b) {
		this.title = b.title;
		this.subtitle = b.subtitle;
		// The rows and actions are copied before being wrapped, so later calls on the same builder
		// do not change this card; the LinkedHashMap copy keeps the actions in insertion order.
		this.rows = Collections.unmodifiableList(new ArrayList<>(b.rows));
		this.actions = Collections.unmodifiableMap(new LinkedHashMap<>(b.actions));
		this.ttlMs = b.ttlMs;
	}

	public static Builder builder(String title) { return new Builder(title); }

	public String title() { return title; }
	public String subtitle() { return subtitle; }
	public List<StatRow> rows() { return rows; }
	public Map<String, String> actions() { return actions; }
	public int ttlMs() { return ttlMs; }

	public static final class Builder {
		private final String title;
		private final List<StatRow> rows = new ArrayList<>();
		private final Map<String, String> actions = new LinkedHashMap<>();
		private String subtitle = "";
		private int ttlMs = 15000;

		private Builder(String title) { this.title = title == null ? "" : title; }

		public Builder subtitle(String subtitle) { this.subtitle = subtitle == null ? "" : subtitle; return this; }
		public Builder row(String label, Object value) { rows.add(StatRow.of(label, value)); return this; }
		public Builder row(String label, Object value, int rgb) { rows.add(StatRow.of(label, value, rgb)); return this; }
		/**
		 * Reusing an action id replaces its label but keeps the position it first had, because a
		 * LinkedHashMap keeps the original insertion order on put.
		 */
		public Builder action(String id, String label) { actions.put(id, label); return this; }
		/**
		 * Values are floored at 1000: lifetime(200) and lifetime(-5) both store 1000, while
		 * lifetime(30000) stores 30000.
		 */
		public Builder lifetime(int milliseconds) { this.ttlMs = Math.max(1000, milliseconds); return this; }

		public InspectCard build() { return new InspectCard(this); }
	}
}
