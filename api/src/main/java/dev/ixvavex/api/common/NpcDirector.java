/*
 * Keeps the server-side record of which NPC wears which look and which NPC loops which emote, in
 * two insertion-ordered maps keyed by NPC id. Each change updates the maps and then broadcasts one
 * "npc:1" message to every session the supplier returns at that moment. replay sends the stored
 * state to one session that joins later. Each map holds at most MAX_NPCS distinct NPCs, and
 * updating an NPC already present never hits the cap.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.npc.NpcApi;
import dev.ixvavex.api.npc.NpcEmote;
import dev.ixvavex.api.npc.NpcLook;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.NpcClear;
import dev.ixvavex.api.protocol.NpcSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Holds the server's view of NPC cosmetics -- which NPC wears which look and
 * which loops which emote -- and fans every change out to the connected
 * sessions. A session that connects later is brought up to date by
 * {@link #replay}.
 *
 * <p>Every method is synchronized.
 */
final class NpcDirector implements NpcApi {
    /** At most this many distinct NPCs may carry Teho looks/emotes. */
    static final int MAX_NPCS = 64;

    /**
     * Queried on every broadcast, so sessions added or closed between calls are picked up without
     * re-registering.
     */
    private final Supplier<Iterable<TehoSession>> sessions;
    private final Map<UUID, NpcLook> looks = new LinkedHashMap<>();
    private final Map<UUID, NpcEmote> emotes = new LinkedHashMap<>();

    NpcDirector(Supplier<Iterable<TehoSession>> sessions) {
        this.sessions = sessions;
    }

    @Override
    public synchronized void look(UUID npc, NpcLook look) {
        // A CLEAR look removes the stored entry but is still broadcast with mode 2, so clients
        // drop it too and replay won't resend it.
        if (look.mode() == NpcLook.Mode.CLEAR) {
            looks.remove(npc);
        } else {
            // The cap rejects only a new NPC: with 64 stored, re-dressing one of them succeeds,
            // while a 65th throws before anything changes or is sent.
            if (!looks.containsKey(npc) && looks.size() >= MAX_NPCS) {
                throw new IllegalStateException("At most " + MAX_NPCS + " NPCs can carry Teho cosmetics");
            }
            looks.put(npc, look);
        }
        broadcast(lookMessage(npc, look));
    }

    @Override
    public synchronized void emote(UUID npc, NpcEmote emote) {
        // Only a loop is stored, so only a loop counts against the cap.
        if (emote.looping() && !emotes.containsKey(npc) && emotes.size() >= MAX_NPCS) {
            throw new IllegalStateException("At most " + MAX_NPCS + " NPCs can perform emotes");
        }
        // A one-shot emote replaces any stored loop for that NPC, so afterwards replay sends no
        // emote for it.
        if (emote.looping()) emotes.put(npc, emote); else emotes.remove(npc);
        // Action 0 plays an emote; stopEmote uses 1 and resetEmote uses 2, both with an empty
        // emote name.
        broadcast(new dev.ixvavex.api.protocol.NpcEmote(npc.toString(), 0, emote.emote(), emote.looping()));
    }

    @Override
    public synchronized void stopEmote(UUID npc) {
        emotes.remove(npc);
        broadcast(new dev.ixvavex.api.protocol.NpcEmote(npc.toString(), 1, "", false));
    }

    @Override
    public synchronized void resetEmote(UUID npc) {
        // Nothing is stored, so a reset is not replayed to sessions that join later.
        broadcast(new dev.ixvavex.api.protocol.NpcEmote(npc.toString(), 2, "", false));
    }

    @Override
    public synchronized void remove(UUID npc) {
        looks.remove(npc);
        emotes.remove(npc);
        broadcast(new NpcClear(Collections.singletonList(npc.toString())));
    }

    @Override
    public synchronized void clear() {
        looks.clear();
        emotes.clear();
        broadcast(new NpcClear(Collections.emptyList()));
    }

    @Override
    public synchronized Map<UUID, NpcLook> looks() {
        // Returns a copy taken under the lock, so callers can iterate while other threads keep
        // changing the maps.
        return Collections.unmodifiableMap(new LinkedHashMap<>(looks));
    }

    @Override
    public synchronized Map<UUID, NpcEmote> emotes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(emotes));
    }

    /** Brings one session's client up to date with every standing effect. */
    synchronized void replay(TehoSession session) {
        // Sessions without npc:1 get nothing; otherwise every look is sent before every loop, and
        // each loop goes out as action 0 with looping true.
        if (!session.supports("npc:1")) return;
        for (Map.Entry<UUID, NpcLook> entry : looks.entrySet()) {
            session.deliver("npc:1", lookMessage(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<UUID, NpcEmote> entry : emotes.entrySet()) {
            session.deliver("npc:1", new dev.ixvavex.api.protocol.NpcEmote(
                    entry.getKey().toString(), 0, entry.getValue().emote(), true));
        }
    }

    private void broadcast(Message message) {
        for (TehoSession session : sessions.get()) session.deliver("npc:1", message);
    }

    /**
     * Maps the look mode to its wire code (mirror-viewer 1, clear 2, any other mode 0) and copies
     * each slot entry into an NpcSlot.
     */
    private static Message lookMessage(UUID npc, NpcLook look) {
        int mode;
        switch (look.mode()) {
            case MIRROR_VIEWER:
                mode = 1;
                break;
            case CLEAR:
                mode = 2;
                break;
            default:
                mode = 0;
                break;
        }
        List<NpcSlot> slots = new ArrayList<>();
        for (Map.Entry<String, String> slot : look.slots().entrySet()) {
            slots.add(new NpcSlot(slot.getKey(), slot.getValue()));
        }
        return new dev.ixvavex.api.protocol.NpcLook(npc.toString(), mode, slots);
    }
}
