package dev.ixvavex.api.npc;

import java.util.Map;
import java.util.UUID;

/**
 * Dresses NPCs and plays emotes on them, by uuid.
 */
public interface NpcApi {

    /** Sets the look one NPC wears, keyed by the NPC's uuid. */
    void look(UUID npc, NpcLook look);

    /** Gives the NPC the {@link NpcLook#mirrorViewer() mirror-viewer} look. */
    default void mirrorViewer(UUID npc) {
        // Sends the shared mirror-viewer instance.
        look(npc, NpcLook.mirrorViewer());
    }

    /** Clears the NPC's look. */
    default void clearLook(UUID npc) {
        // This sends the CLEAR look through look(); forgetting the NPC entirely is remove().
        look(npc, NpcLook.none());
    }

    /** Plays an emote on one NPC. */
    void emote(UUID npc, NpcEmote emote);

    /** Shorthand for {@code emote(npc, NpcEmote.loop(emote))}. */
    default void playLooped(UUID npc, String emote) {
        // Emote ids are trimmed and lowercased by NpcEmote before they are sent.
        emote(npc, NpcEmote.loop(emote));
    }

    /** Shorthand for {@code emote(npc, NpcEmote.once(emote))}. */
    default void playOnce(UUID npc, String emote) {
        emote(npc, NpcEmote.once(emote));
    }

    /** Stops an emote. */
    void stopEmote(UUID npc);

    /** Resets one NPC's emote state. */
    void resetEmote(UUID npc);

    /** Forgets one NPC entirely. */
    void remove(UUID npc);

    /** Forgets every NPC. */
    void clear();

    /** The looks currently registered. */
    Map<UUID, NpcLook> looks();

    /** The emotes currently registered. */
    Map<UUID, NpcEmote> emotes();
}
