package dev.ixvavex.api.common;

import dev.ixvavex.api.npc.NpcApi;
import dev.ixvavex.api.npc.NpcEmote;
import dev.ixvavex.api.npc.NpcLook;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Parses the npc subcommand bodies over the {@link NpcApi} facade. A command
 * without the private grant is refused here with an explanation.
 * {@code from} is the index of the action token.
 */
public final class NpcCommand {
    /** The subcommand usage line. */
    public static final String USAGE = "npc <uuid|near> look <slot:id...> | mirror | clear | emote <id> [loop|once] | stop | reset | remove";

    private static final String AQUA = "\u00a7b", GRAY = "\u00a77", RED = "\u00a7c";

    private NpcCommand() {}

    /**
     * Runs one npc action. Returns false to print {@link #USAGE}.
     *
     * @param granted has the private grant been verified ({@code private.grant})
     * @param npc the targeted NPC
     * @param args the full token array
     * @param from the index of the action token
     * @param reply the player-facing line sink
     */
    public static boolean run(NpcApi npcs, boolean granted, UUID npc, String[] args, int from, Consumer<String> reply) {
        // The refusal still returns true, so the usage line is not printed on top of it.
        if (!granted) {
            reply.accept(RED + "NPC cosmetics need a Teho-approved private grant (private.grant in the config)");
            return true;
        }
        // With no action token, the usage line is printed.
        if (args.length <= from) return false;
        try {
            // Locale.ROOT keeps the action match from depending on the server's default locale.
            switch (args[from].toLowerCase(Locale.ROOT)) {
                case "look": {
                    if (args.length <= from + 1) return false;
                    NpcLook.Builder look = NpcLook.wearing();
                    // Each token after "look" is one slot:id cosmetic, so "look a:1 b:2" sets two
                    // slots.
                    for (int i = from + 1; i < args.length; i++) look.cosmetic(args[i]);
                    npcs.look(npc, look.build());
                    reply.accept(AQUA + "NPC " + npc + " now wears " + look.build().slots());
                    return true;
                }
                case "mirror":
                    npcs.mirrorViewer(npc);
                    reply.accept(AQUA + "NPC " + npc + " now mirrors each viewer's own cosmetics");
                    return true;
                case "clear":
                    npcs.clearLook(npc);
                    reply.accept(AQUA + "Cleared the cosmetics on NPC " + npc);
                    return true;
                case "emote": {
                    if (args.length <= from + 1) return false;
                    // An emote plays once unless the third token is "loop". "once" or any other
                    // word also plays once.
                    boolean loop = args.length > from + 2 && "loop".equalsIgnoreCase(args[from + 2]);
                    npcs.emote(npc, loop ? NpcEmote.loop(args[from + 1]) : NpcEmote.once(args[from + 1]));
                    reply.accept(AQUA + "NPC " + npc + (loop ? " is looping " : " plays once ") + args[from + 1]);
                    return true;
                }
                case "stop":
                    npcs.stopEmote(npc);
                    reply.accept(AQUA + "Stopped the emote on NPC " + npc);
                    return true;
                case "reset":
                    npcs.resetEmote(npc);
                    reply.accept(AQUA + "Restarted the emote on NPC " + npc);
                    return true;
                case "remove":
                    npcs.remove(npc);
                    reply.accept(AQUA + "Removed every Teho effect from NPC " + npc);
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException | IllegalStateException refused) {
            reply.accept(RED + refused.getMessage());
            return true;
        }
    }

    /** Lists every NPC under a Teho look, with its looping emote if any. */
    public static void list(NpcApi npcs, Consumer<String> reply) {
        // Looks and emotes are separate snapshots. NPCs with an emote but no look are counted but
        // not listed.
        Map<UUID, NpcLook> looks = npcs.looks();
        Map<UUID, NpcEmote> emotes = npcs.emotes();
        reply.accept(AQUA + "Teho NPCs: " + looks.size() + " dressed, " + emotes.size() + " looping emotes");
        for (Map.Entry<UUID, NpcLook> entry : looks.entrySet()) {
            NpcEmote emote = emotes.get(entry.getKey());
            reply.accept(GRAY + " " + entry.getKey() + " " + entry.getValue().mode().name().toLowerCase(Locale.ROOT)
                    + " " + entry.getValue().slots() + (emote == null ? "" : " emote " + emote.emote()));
        }
    }

    /** Parses a UUID, or returns null when it is malformed. */
    public static UUID uuid(String raw) {
        // Returns null instead of throwing, so the caller can report a bad id.
        try { return UUID.fromString(raw); }
        catch (IllegalArgumentException malformed) { return null; }
    }
}
