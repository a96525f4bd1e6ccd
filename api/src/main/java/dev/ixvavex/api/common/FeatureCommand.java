/*
 * Parses staff sub-commands and forwards each one to the feature handles of every targeted player.
 * run lower-cases the first argument and checks it against SUBCOMMANDS. It then resolves the
 * second argument through the targets function and joins the remaining arguments into one text
 * before calling apply once per player. apply reports whether that player's call was delivered,
 * and run tallies these into a delivered/total summary. The verify, integrity, info and clip cases
 * instead answer later through the reply consumer, when their futures complete.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.hud.Bar;
import dev.ixvavex.api.hud.Title;
import dev.ixvavex.api.info.ClientInfo;
import dev.ixvavex.api.social.Presence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

/** Staff-facing commands that exercise the per-player cinematic surface on a live client. */
public final class FeatureCommand {

    /**
     * Allow-list checked by run before any work, so a word missing here is never dispatched even
     * if apply has a case for it; it is public but unmodifiable.
     */
    public static final List<String> SUBCOMMANDS = Collections.unmodifiableList(Arrays.asList(
            "title", "bar", "tint", "shake", "fade", "letterbox",
            "presence", "transfer", "verify", "integrity", "info", "clip", "showcase", "debug"));

    /**
     * Prefixes placed before reply text: AQUA for sub-command and player names, GRAY for the text
     * between them, RED for error replies.
     */
    private static final String AQUA = "§b", GRAY = "§7", RED = "§c";

    private final TehoCore core;
    /**
     * Turns the second argument into the players to act on; run treats an empty result as no match
     * and stops there.
     */
    private final Function<String, List<TehoPlayer>> targets;

    public FeatureCommand(TehoCore core, Function<String, List<TehoPlayer>> targets) {
        this.core = core;
        this.targets = targets;
    }

    /**
     * Writes the usage lines through reply, each starting with the caller's prefix, and switches
     * between the GRAY and AQUA prefixes where several entries share one line.
     */
    public static void help(Consumer<String> reply, String prefix) {
        reply.accept(prefix + "title <player|*> <title> [| subtitle]" + GRAY + "  (animated title)");
        reply.accept(prefix + "bar <player|*> <id> <0-100|off> [text]" + GRAY + " | " + AQUA + "tint <player|*> <#rrggbb|off>");
        reply.accept(prefix + "shake <player|*> [intensity] [ms]" + GRAY + " | " + AQUA + "fade <player|*> [#rrggbb]" + GRAY + " | " + AQUA + "letterbox <player|*> <on|off>");
        reply.accept(prefix + "presence <player|*> <game> [| state]" + GRAY + " | " + AQUA + "transfer <player> <host[:port]>");
        reply.accept(prefix + "verify <player>" + GRAY + " | " + AQUA + "integrity <player>" + GRAY + " | " + AQUA + "info <player>");
        reply.accept(prefix + "clip <player|*> <title>" + GRAY + "  (save a highlight)");
        reply.accept(prefix + "showcase <player> <slot:id...>" + GRAY + " | " + AQUA + "debug" + GRAY + "  (log every frame)");
    }

    /** @return true when the sub-command was recognized and handled. */
    public boolean run(Consumer<String> reply, String[] args) {
        // Returns false only for an empty argument array or an unknown sub-command; every other
        // path, including errors, replies and returns true.
        if (args.length == 0) return false;
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (!SUBCOMMANDS.contains(sub)) return false;
        // debug needs no player: it flips the core's frame-logging flag and reports the new value
        // read back from core.debug().
        if ("debug".equals(sub)) {
            core.debug(!core.debug());
            reply.accept(AQUA + "Frame logging " + (core.debug() ? "on" : "off"));
            return true;
        }
        if (args.length < 2) {
            reply.accept(RED + "Name a player, or * for everyone on Teho");
            return true;
        }
        List<TehoPlayer> players = targets.apply(args[1]);
        if (players.isEmpty()) {
            reply.accept(RED + "No Teho player matches " + args[1]);
            return true;
        }
        // Everything after the target, joined with single spaces; for "title * Hello | world" rest
        // is "Hello | world".
        String rest = join(args, 2);
        int delivered = 0;
        // Numeric arguments are parsed inside apply, so a bad number surfaces here as
        // NumberFormatException and is answered with its message instead of the summary.
        try {
            for (TehoPlayer player : players) {
                if (apply(reply, player, sub, args, rest)) delivered++;
            }
        } catch (NumberFormatException bad) {
            reply.accept(RED + "Not a number: " + bad.getMessage());
            return true;
        }
        // These four reply per player once an asynchronous result arrives, so the count summary is
        // left out for them.
        if (!("verify".equals(sub) || "integrity".equals(sub) || "info".equals(sub)
                || "clip".equals(sub))) {
            reply.accept(AQUA + sub + GRAY + " sent to " + delivered + "/" + players.size()
                    + " Teho players");
        }
        return true;
    }

    /**
     * Runs one sub-command for one player and returns whether it was delivered; a false return for
     * too few arguments only lowers the delivered count, with no error text.
     */
    private boolean apply(Consumer<String> reply, TehoPlayer player, String sub, String[] args, String rest) {
        switch (sub) {
            case "title": {
                // Splits at the first pipe only, so "Boss | round 2 | final" gives title "Boss"
                // and subtitle "round 2 | final".
                String[] parts = rest.split("\\|", 2);
                return player.hud().title(Title.of(AdminCommand.colors(parts[0].trim()))
                        .subtitle(parts.length > 1 ? AdminCommand.colors(parts[1].trim()) : "")
                        .animation(Title.Animation.POP).build());
            }
            case "bar":
                // Needs an id and a value; the value is a percentage, so "75" becomes progress
                // 0.75, and the text is every argument from index 4 on.
                if (args.length < 4) return false;
                if ("off".equalsIgnoreCase(args[3])) return player.hud().removeBars(args[2]);
                return player.hud().bar(Bar.builder(args[2], join(args, 4),
                        Double.parseDouble(args[3]) / 100D).build());
            case "tint":
                // Anything other than off goes through color, so an unreadable colour falls back
                // to 0xFF5555 rather than failing.
                if ("off".equalsIgnoreCase(rest)) return player.hud().clearTint();
                return player.hud().tint(color(rest, 0xFF5555), true, 0.6, 400, 4000);
            case "shake":
                // Intensity defaults to 1 and the duration to 600 ms when the optional arguments
                // are absent; the last argument is always 18.
                return player.camera().shake(args.length > 2 ? Double.parseDouble(args[2]) : 1,
                        args.length > 3 ? Long.parseLong(args[3]) : 600, 18);
            case "fade":
                // With no argument, rest is empty and color returns 0x000000.
                return player.camera().fade(color(rest, 0x000000), 400, 600, 400);
            case "letterbox":
                // Any text other than off, including none, turns it on.
                return player.camera().letterbox(!"off".equalsIgnoreCase(rest), 0.12, 400);
            case "presence": {
                String[] parts = rest.split("\\|", 2);
                return player.social().presence(Presence.builder(parts[0].trim())
                        .state(parts.length > 1 ? parts[1].trim() : "").startedNow().build());
            }
            case "transfer": {
                if (args.length < 3) return false;
                // Splits at the first colon, so "host:25570" gives port 25570 and a bare host gets
                // 25565; an unparsable port throws NumberFormatException back to run.
                String[] address = args[2].split(":", 2);
                return player.social().transfer(address[0],
                        address.length > 1 ? Integer.parseInt(address[1]) : 25565, "", "", "");
            }
            case "verify":
                // Returning true counts only that the request was started; the result is replied
                // when the future completes.
                player.verify().identity().thenAccept(proof -> reply.accept(AQUA + player.name()
                        + GRAY + " identity: " + proof));
                return true;
            case "integrity":
                player.verify().integrity().thenAccept(proof -> reply.accept(AQUA + player.name()
                        + GRAY + " integrity: " + proof));
                return true;
            case "info":
                // Asks for every ClientInfo field; whenComplete replies with the failure when no
                // info came back, otherwise with the info.
                player.info().request("Requested by staff", ClientInfo.Field.values())
                        .whenComplete((info, failure) -> reply.accept(AQUA + player.name() + GRAY
                                + " " + (info == null ? String.valueOf(failure) : String.valueOf(info))));
                return true;
            case "clip":
                // The id comes from the current millisecond; an empty rest names the clip
                // Highlight.
                player.clips().mark("clip-" + System.currentTimeMillis(),
                        rest.isEmpty() ? "Highlight" : rest, 15_000, 3_000).thenAccept(clip ->
                        reply.accept(AQUA + player.name() + GRAY + " " + clip));
                return true;
            case "showcase":
                if (args.length < 3) return false;
                // Each argument after the player becomes one list entry, so "1:a 2:b" gives [1:a,
                // 2:b].
                return player.showcase().open("Showcase", "",
                        Arrays.asList(Arrays.copyOfRange(args, 2, args.length)), "", "");
            default:
                return false;
        }
    }

    /**
     * Accepts an optional leading # plus exactly six hex digits, so "#ff8800" gives 0xFF8800,
     * while null, blank, "red" or eight digits give the fallback.
     */
    private static int color(String text, int fallback) {
        String hex = text == null ? "" : text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            return hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : fallback;
        } catch (NumberFormatException bad) {
            return fallback;
        }
    }

    /**
     * Joins args from index from with single spaces; a start at or past the end yields an empty
     * string, which several cases treat as no argument.
     */
    private static String join(String[] args, int from) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (out.length() > 0) out.append(' ');
            out.append(args[i]);
        }
        return out.toString();
    }
}
