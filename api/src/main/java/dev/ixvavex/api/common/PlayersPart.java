/*
 * Mirrors, per session, the nametags, teams, tab list and nick that were sent to the client over
 * "players:1", so reapply can re-send the whole state and reset can forget it. Each setter records
 * the change first and then sends it through Part.send. The state is therefore kept even when the
 * session lacks the capability and the send returns false. Nametags and teams are capped per
 * session, and replacing an entry already held never counts against the cap. All methods lock on
 * the part.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.players.Nametag;
import dev.ixvavex.api.players.PlayersApi;
import dev.ixvavex.api.players.TabList;
import dev.ixvavex.api.players.Team;
import dev.ixvavex.api.protocol.NametagClear;
import dev.ixvavex.api.protocol.NickHint;
import dev.ixvavex.api.protocol.TabEntry;
import dev.ixvavex.api.protocol.TeamRemove;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Per-session names and stats: nametags, tab list, teams and the nick hint. */
final class PlayersPart extends Part implements PlayersApi {
    /** At most this many custom nametags per player. */
    static final int MAX_NAMETAGS = 512;
    /** At most this many teams per player. */
    static final int MAX_TEAMS = 64;

    /**
     * Keyed by the target player's UUID string taken from the wire message.
     */
    private final Map<String, Nametag> nametags = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, TabEntry> tabEntries = new LinkedHashMap<>();
    /** Icon assets held per entry so reapply can re-offer them. */
    private final Map<String, Asset> tabIcons = new LinkedHashMap<>();
    /**
     * Header, footer and hidePing hold the last values seen, and tabActive says whether a tab list
     * is standing at all.
     */
    private List<String> tabHeader = Collections.emptyList();
    private List<String> tabFooter = Collections.emptyList();
    private boolean tabHidePing;
    private boolean tabActive;
    private String nick = "";

    PlayersPart(TehoSession session) {
        super(session);
    }

    @Override
    public synchronized boolean nametag(Nametag nametag) {
        // With 512 nametags stored, updating one of those players succeeds, while a new player
        // throws before the map or the client changes.
        String key = nametag.wire().player;
        if (!nametags.containsKey(key) && nametags.size() >= MAX_NAMETAGS) {
            throw new IllegalStateException("At most " + MAX_NAMETAGS + " custom nametags per player");
        }
        nametags.put(key, nametag);
        // The badge, when present, is offered as an asset before the nametag is sent.
        return send("players:1", nametag.wire(), nametag.badge());
    }

    @Override
    public synchronized boolean clearNametags(UUID... players) {
        List<String> keys = new ArrayList<>();
        for (UUID id : players) {
            keys.add(id.toString());
            nametags.remove(id.toString());
        }
        // Calling with no players clears every stored nametag and sends an empty id list.
        if (players.length == 0) nametags.clear();
        return send("players:1", new NametagClear(keys));
    }

    @Override
    public synchronized boolean tabList(TabList table) {
        dev.ixvavex.api.protocol.TabList message = table.wire();
        // A reset drops all mirrored tab state and clears tabActive, so reapply stops sending a
        // tab list.
        if (message.reset) {
            tabEntries.clear();
            tabIcons.clear();
            tabHeader = Collections.emptyList();
            tabFooter = Collections.emptyList();
            tabHidePing = false;
            tabActive = false;
            return send("players:1", message);
        }
        // Mirror the client's state so reapply can re-send it.
        if (message.replace) {
            tabEntries.clear();
            tabIcons.clear();
            tabHeader = message.header;
            tabFooter = message.footer;
            tabHidePing = message.hidePing;
        } else {
            // A partial update keeps the previous header or footer when the message's is empty,
            // but always takes its hidePing.
            if (!message.header.isEmpty()) tabHeader = message.header;
            if (!message.footer.isEmpty()) tabFooter = message.footer;
            tabHidePing = message.hidePing;
        }
        // Removals run before additions, so a player in both lists ends up present with the new
        // entry.
        for (String player : message.remove) {
            tabEntries.remove(player);
            tabIcons.remove(player);
        }
        for (TabEntry entry : message.entries) tabEntries.put(entry.player, entry);
        // Re-associate icon assets with entries by content hash.
        for (Asset asset : table.icons()) {
            for (TabEntry entry : message.entries) {
                if (Arrays.equals(entry.icon, asset.hash())) tabIcons.put(entry.player, asset);
            }
        }
        tabActive = true;
        return send("players:1", message, table.icons());
    }

    @Override
    public synchronized boolean team(Team team) {
        if (!teams.containsKey(team.id()) && teams.size() >= MAX_TEAMS) {
            throw new IllegalStateException("At most " + MAX_TEAMS + " teams per player");
        }
        teams.put(team.id(), team);
        return send("players:1", team.wire());
    }

    @Override
    public synchronized boolean removeTeams(String... ids) {
        // Passing no ids clears every team and sends an empty id list.
        if (ids.length == 0) teams.clear();
        for (String id : ids) teams.remove(id);
        return send("players:1", new TeamRemove(Arrays.asList(ids)));
    }

    @Override
    public synchronized boolean nick(String name) {
        // Null is stored as the empty string, which reapply treats as no nick.
        this.nick = name == null ? "" : name;
        return send("players:1",
                new NickHint(this.nick, session.uniqueId().toString()));
    }

    @Override
    synchronized void reapply() {
        // Re-assert all standing state so the client converges to what the core holds.
        for (Nametag nametag : nametags.values()) send("players:1", nametag.wire(), nametag.badge());
        // The tab list is re-sent as one message carrying all mirrored entries and the held icons,
        // and only while one is standing.
        if (tabActive) {
            send("players:1",
                    new dev.ixvavex.api.protocol.TabList(tabHeader, tabFooter, new ArrayList<>(tabEntries.values()),
                            tabHidePing, true, null, false),
                    tabIcons.values());
        }
        for (Team team : teams.values()) send("players:1", team.wire());
        if (!nick.isEmpty()) send("players:1", new NickHint(nick, session.uniqueId().toString()));
    }

    @Override
    synchronized void reset() {
        // Clears the mirrored state without sending anything to the client.
        nametags.clear();
        teams.clear();
        tabEntries.clear();
        tabIcons.clear();
        tabHeader = Collections.emptyList();
        tabFooter = Collections.emptyList();
        tabActive = false;
        nick = "";
    }
}
