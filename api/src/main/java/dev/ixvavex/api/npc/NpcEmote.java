package dev.ixvavex.api.npc;

import java.util.Locale;

/**
 * An emote to play on one NPC (see {@link NpcApi}). The id is trimmed and lowercased.
 */
public final class NpcEmote {

    private final String emote;
    private final boolean loop;

    private NpcEmote(String emote, boolean loop) {
        // A blank id is refused after trimming, for example "   ".
        if (emote == null || emote.trim().isEmpty()) throw new IllegalArgumentException("emote id is required");
        // For example " Wave " is stored as "wave".
        this.emote = emote.trim().toLowerCase(Locale.ROOT);
        this.loop = loop;
    }

    /** A looping emote. */
    public static NpcEmote loop(String emote) { return new NpcEmote(emote, true); }

    /** A one-shot emote. */
    public static NpcEmote once(String emote) { return new NpcEmote(emote, false); }

    /** The emote id. */
    public String emote() { return emote; }

    /** Whether the emote loops. */
    public boolean looping() { return loop; }
}
