/*
 * Keeps the HUD state last sent to one player and sends every change on the hud:1 channel through
 * send. The synchronized mutators update the stored sidebar, bars, tint and fuse before sending.
 * This lets reapply rebuild the full HUD from memory: it drops bars and a tint whose time has
 * passed and resends the rest with their remaining time. kill, feed and title send without storing
 * anything, so reapply does not repeat them, and reset forgets all stored state.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.hud.Bar;
import dev.ixvavex.api.hud.Sidebar;
import dev.ixvavex.api.hud.Title;
import dev.ixvavex.api.protocol.BarRemove;
import dev.ixvavex.api.protocol.KillFeed;
import dev.ixvavex.api.protocol.ScreenTint;
import dev.ixvavex.api.protocol.SidebarRow;
import dev.ixvavex.api.protocol.SidebarSet;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.TntFuse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Per-player HUD state: sidebar, bars, tint and TNT fuse. */
final class HudPart extends Part {

    /**
     * Cap on distinct bar ids; updating an existing id does not count against it.
     */
    static final int MAX_BARS = 8;

    /**
     * Null means no sidebar; reapply resends the sidebar only when this is non-null.
     */
    private String sidebarTitle;
    private int sidebarAccent;
    private String sidebarFooter = "";
    private final Map<String, SidebarRow> rows = new LinkedHashMap<>();
    /**
     * Icons keyed by row id; every removal from rows also removes the matching entry here.
     */
    private final Map<String, Asset> rowIcons = new LinkedHashMap<>();

    private final Map<String, Bar> bars = new LinkedHashMap<>();
    /**
     * Absolute end time in epoch milliseconds per bar id; a bar with no entry never expires.
     */
    private final Map<String, Long> barEnds = new LinkedHashMap<>();

    private ScreenTint tint;
    /**
     * Epoch millisecond at which the tint ends, or 0 when it has no ttl.
     */
    private long tintEnds;
    private int tntFuse;

    HudPart(TehoSession session) {
        super(session);
    }

    synchronized boolean sidebar(Sidebar sidebar) {
        SidebarSet wire = sidebar.wire();
        // The rows it would hold are counted before anything is stored, so a refused update
        // leaves the sidebar, and what reapply sends, as it was.
        Set<String> ids = new HashSet<>(wire.replace ? Set.<String>of() : rows.keySet());
        // With rows {a, b}, an update removing b and adding c and d counts {a, c, d}, three rows,
        // against Sidebar.MAX_ROWS.
        ids.removeAll(wire.remove);
        for (SidebarRow row : wire.rows) ids.add(row.id);
        if (ids.size() > Sidebar.MAX_ROWS) throw new IllegalStateException("a sidebar holds at most " + Sidebar.MAX_ROWS + " rows");
        if (wire.replace) {
            rows.clear();
            rowIcons.clear();
            sidebarTitle = wire.title;
            sidebarAccent = wire.accent;
            sidebarFooter = wire.footer;
        } else {
            // A partial update after a clear starts from an empty title, which also makes reapply
            // resend the sidebar afterwards.
            if (sidebarTitle == null) sidebarTitle = "";
            // In partial updates, an empty title or footer and a zero accent mean the current
            // value is kept.
            if (!wire.title.isEmpty()) sidebarTitle = wire.title;
            if (wire.accent != 0) sidebarAccent = wire.accent;
            if (!wire.footer.isEmpty()) sidebarFooter = wire.footer;
        }
        for (String id : wire.remove) {
            rows.remove(id);
            rowIcons.remove(id);
        }
        for (SidebarRow row : wire.rows) rows.put(row.id, row);
        // Remember each row's icon so reapply can resend it.
        for (Asset icon : sidebar.assets())
            for (SidebarRow row : wire.rows)
                if (Arrays.equals(row.asset, icon.hash())) rowIcons.put(row.id, icon);
        return send("hud:1", wire, sidebar.assets());
    }

    synchronized boolean clearSidebar() {
        sidebarTitle = null;
        rows.clear();
        rowIcons.clear();
        return send("hud:1", Signal.SIDEBAR_CLEAR);
    }

    synchronized boolean bar(Bar bar) {
        // Refuses a ninth new id, but replacing any of eight existing bars is allowed.
        if (!bars.containsKey(bar.id()) && bars.size() >= MAX_BARS)
            throw new IllegalStateException("At most " + MAX_BARS + " bars per player");
        bars.put(bar.id(), bar);
        // A positive ttl records its end, for example 5000 ms at time 1000 ends at 6000; a ttl of
        // 0 or less clears any earlier end, so the bar stays.
        if (bar.wire().ttlMs > 0) barEnds.put(bar.id(), System.currentTimeMillis() + bar.wire().ttlMs);
        else barEnds.remove(bar.id());
        return send("hud:1", bar.wire());
    }

    synchronized boolean removeBars(String... ids) {
        // No ids means remove every bar; the empty id list is still sent as is.
        if (ids.length == 0) {
            bars.clear();
            barEnds.clear();
        }
        for (String id : ids) {
            bars.remove(id);
            barEnds.remove(id);
        }
        return send("hud:1", new BarRemove(Arrays.asList(ids)));
    }

    /** Shows a killfeed row. */
    boolean kill(String killer, UUID killerId, String victim, UUID victimId, String weapon, int argb) {
        // A zero argb is sent as 0 without conversion; kill and feed both pass 6000 as the last
        // KillFeed value.
        return send("hud:1", new KillFeed(killer, victim, Units.item(weapon), "",
                argb == 0 ? 0 : Units.argb(argb), Units.id(killerId), Units.id(victimId), 6000));
    }

    boolean feed(String text, int argb) {
        return send("hud:1", new KillFeed("", "", "", text,
                argb == 0 ? 0 : Units.argb(argb), "", "", 6000));
    }

    synchronized boolean tint(int argb, boolean vignette, double strength, long fadeMs, long ttlMs) {
        // The fade is capped at 10000 after Units.millis, and the strength, taken through
        // Units.percent, is clamped to 0..100.
        tint = new ScreenTint(Units.argb(argb), vignette, Math.min(10000, Units.millis(fadeMs)),
                Units.millis(ttlMs), Math.max(0, Math.min(100, Units.percent(strength))));
        // A ttl of 0 or less stores 0, so reapply keeps resending the tint with no end.
        tintEnds = ttlMs > 0 ? System.currentTimeMillis() + ttlMs : 0;
        return send("hud:1", tint);
    }

    synchronized boolean clearTint() {
        tint = null;
        // Dropping the stored tint stops reapply from resending it; the clearing message carries
        // colour 0 and strength 0 with a fade of 300.
        return send("hud:1", new ScreenTint(0, false, 300, 0, 0));
    }

    /** Shows a title. */
    boolean title(Title title) {
        return send("hud:1", title.wire());
    }

    synchronized boolean tntFuse(int ticks) {
        // Clamped to 0..1200, so 1500 sends 1200 and -5 sends 0; a value of 0 also stops reapply
        // from resending it.
        tntFuse = Math.max(0, Math.min(1200, ticks));
        return send("hud:1", new TntFuse(tntFuse));
    }

    @Override
    synchronized void reapply() {
        long now = System.currentTimeMillis();
        // Always resent as a full replace holding every stored row, so the client ends up with
        // exactly this state.
        if (sidebarTitle != null)
            send("hud:1", new SidebarSet(sidebarTitle, new ArrayList<>(rows.values()),
                    new ArrayList<>(), true, sidebarAccent, sidebarFooter), rowIcons.values());
        List<String> expired = new ArrayList<>();
        for (Bar bar : bars.values()) {
            Long ends = barEnds.get(bar.id());
            // Expired bars are collected and removed after the loop, since removing from bars
            // while iterating its values would throw ConcurrentModificationException.
            if (ends != null && ends <= now) {
                expired.add(bar.id());
                continue;
            }
            // Reapply with the remaining ttl; 0 means the bar does not expire.
            dev.ixvavex.api.protocol.Bar wire = bar.wire();
            // For example, a bar ending at 6000 and reapplied at 4000 is resent with a ttl of
            // 2000.
            int ttl = ends == null ? 0 : (int) (ends - now);
            send("hud:1", new dev.ixvavex.api.protocol.Bar(wire.id, wire.text,
                    wire.progress, wire.color, wire.style, ttl, wire.item));
        }
        for (String id : expired) {
            bars.remove(id);
            barEnds.remove(id);
        }
        // The tint is resent with fade 0 and its remaining ttl, and is skipped once its end has
        // passed.
        if (tint != null && (tintEnds == 0 || tintEnds > now))
            send("hud:1", new ScreenTint(tint.color, tint.vignette, 0,
                    tintEnds == 0 ? 0 : (int) (tintEnds - now), tint.strength));
        if (tntFuse > 0) send("hud:1", new TntFuse(tntFuse));
    }

    @Override
    synchronized void reset() {
        // Clears the stored state without sending anything, unlike clearSidebar and clearTint.
        sidebarTitle = null;
        rows.clear();
        rowIcons.clear();
        bars.clear();
        barEnds.clear();
        tint = null;
        tntFuse = 0;
    }
}
