package dev.ixvavex.api.staff;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The staff tool surface a plugin drives.
 */
public interface StaffApi {

	/** Grant the tools described by a {@link StaffGrant}. */
	boolean grant(StaffGrant grant);

	/** Revoke the given tools. */
	boolean revoke(StaffTool... tools);

	/** Revoke every tool. */
	boolean revokeAll();

	/** Tools that have been granted. */
	Set<StaffTool> granted();

	/** Tools this plugin may drive. */
	Set<StaffTool> accepted();

	/** Tools in effect right now. */
	Set<StaffTool> active();

	/** Tools this version implements. */
	Set<StaffTool> supported();

	/**
	 * Per-player ESP colour overrides and extra label text, keyed by player uuid.
	 */
	boolean espColors(Map<UUID, Integer> colors, Map<UUID, String> labels);

	/** Show a highlight. */
	boolean highlight(Highlight highlight);

	/** Remove the highlights with the given ids. */
	boolean removeHighlights(String... ids);

	/** Remove every highlight. */
	boolean clearHighlights();

	/**
	 * Draw a trail from a position history.
	 *
	 * @param player tracked entity
	 * @param points trail positions
	 */
	boolean trail(UUID player, List<int[]> points, int rgb, String label, String dimension, int ttlMs);

	/** Show an action wheel. Pass with {@link StaffTool#ACTION_WHEEL}. */
	boolean actionWheel(String title, List<WheelAction> actions);

	/** Raise an alert. Pass with {@link StaffTool#ALERTS}. */
	boolean alert(StaffAlert alert);

	/** Update the stat rows shown for one target. */
	boolean targetStats(UUID target, List<StatRow> rows, int ttlMs);

	/** Spectate a player from a distance, clamped to 2..32. Pass with {@link StaffTool#SPECTATE}. */
	boolean spectate(UUID player, int distance);

	/** Stop spectating. */
	boolean stopSpectating();

	/** Replace the lag-map snapshot for a dimension. Pass with {@link StaffTool#LAG_MAP}. */
	boolean lagMap(String dimension, Collection<LagCell> cells, int ttlMs);
}
