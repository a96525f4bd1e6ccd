package dev.ixvavex.api.suspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reply to a by-name mod-list query. */
public final class ModListResult {
	private final boolean granted;
	private final List<Mod> mods;
	private final List<String> tehoModules;

	/** One reported mod. */
	public static final class Mod {
		private final String id;
		private final String name;
		private final String version;

		/**
		 * Creates an entry.
		 */
		public Mod(String id, String name, String version) {
			// Null fields become empty strings, so the accessors and toString never yield null.
			this.id = id == null ? "" : id;
			this.name = name == null ? "" : name;
			this.version = version == null ? "" : version;
		}

		/** Mod id. */
		public String id() { return id; }
		/** Display name. */
		public String name() { return name; }
		/** Version string. */
		public String version() { return version; }

		/**
		 * The display name is left out. For example, id "x" with version "1.0" prints "x 1.0".
		 */
		@Override
		public String toString() { return id + " " + version; }
	}

	/**
	 * Creates a result.
	 */
	public ModListResult(boolean granted, List<Mod> mods, List<String> tehoModules) {
		this.granted = granted;
		// The lists are copied, so later changes to the caller's lists don't show through. A null
		// list throws NullPointerException.
		this.mods = Collections.unmodifiableList(new ArrayList<>(mods));
		this.tehoModules = Collections.unmodifiableList(new ArrayList<>(tehoModules));
	}

	/** Whether the host granted. */
	public boolean granted() { return granted; }
	/** The target's mods. */
	public List<Mod> mods() { return mods; }
	/** TEHO module ids the target reported separately. */
	public List<String> tehoModules() { return tehoModules; }
}
