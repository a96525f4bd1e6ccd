package dev.ixvavex.api.staff;

/** A staff tool a plugin can grant to the player. */
public enum StaffTool {
	XRAY("xray"),
	STORAGE_ESP("storage_esp"),
	PLAYER_ESP("player_esp"),
	NAMETAGS("nametags"),
	ENTITY_ESP("entity_esp"),
	TRACERS("tracers"),
	FULLBRIGHT("fullbright"),
	HIGHLIGHTS("highlights"),
	LAG_MAP("lag_map"),
	TRAILS("trails"),
	INSPECTOR("inspector"),
	COMBAT_OVERLAY("combat_overlay"),
	SPECTATE("spectate"),
	FREECAM("freecam"),
	ACTION_WHEEL("action_wheel"),
	ALERTS("alerts"),
	CLICK_TELEPORT("click_teleport");

	private final String id;

	StaffTool(String id) { this.id = id; }

	/** Stable lower-case id. */
	public String id() { return id; }

	/** Parse a tool by its stable id (or enum name, case-insensitively). */
	public static StaffTool byId(String id) {
		if (id == null) return null;
		for (StaffTool tool : values()) {
			// This accepts the id or the enum name in any case, such as "storage_esp" or
			// "STORAGE_ESP". A null or unknown value returns null instead of throwing.
			if (tool.id.equalsIgnoreCase(id) || tool.name().equalsIgnoreCase(id)) return tool;
		}
		return null;
	}
}
