/*
 * Parses admin command words and runs them against TehoCore. execute sends the lowercased first
 * word to a handler, and each handler resolves its player selector through targets. The handler
 * builds one notification, waypoint, grant, rule change, cooldown or timer, sends it to every
 * target and replies with how many sends returned true. When there are no arguments or a handler
 * returns false, the usage text is printed. Unmatched subcommands go to FeatureCommand, which
 * shares the same selector. suggest completes from the same subcommand list.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.hud.Cooldown;
import dev.ixvavex.api.hud.Timer;
import dev.ixvavex.api.modules.ModuleRules;
import dev.ixvavex.api.notify.Notification;
import dev.ixvavex.api.staff.StaffGrant;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * The admin-command engine: every subcommand, in one place, with no platform
 * types. Tab completion and help live here too, so the subcommand list is
 * written once.
 */
public final class AdminCommand {

    /**
     * suggest filters this list by prefix, so a subcommand added to run or to the feature handlers
     * completes only once it is also listed here.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "list", "reload", "notify", "waypoint", "unwaypoint", "staff",
            "rules", "cooldown", "timer", "npc", "title", "bar", "tint", "shake",
            "fade", "letterbox", "presence", "transfer", "verify", "integrity",
            "info", "clip", "showcase", "debug");

    /** Where replies go: console, a player's chat, whatever the platform has. */
    public interface Sender {
        String name();

        void reply(String text);

        /** A waypoint builder at the sender's position, or null when there is none. */
        Waypoint.Builder here(String id);
    }

    private final TehoCore core;
    /**
     * Turns a typed player name into a UUID. A null result makes targets return an empty list.
     */
    private final Function<String, UUID> lookup;
    private final Runnable reload;
    private final FeatureCommand features;

    public AdminCommand(TehoCore core, Function<String, UUID> playerLookup, Runnable reload) {
        this.core = core;
        this.lookup = playerLookup;
        this.reload = reload;
        // FeatureCommand receives targets as a method reference, so "*" and name lookup behave the
        // same in feature subcommands.
        this.features = new FeatureCommand(core, this::targets);
    }

    public void execute(Sender sender, String label, String[] args) {
        if (args.length == 0) {
            help(sender, label);
            return;
        }
        boolean handled;
        // The NumberFormatException comes from the Double.parseDouble calls in cooldown and timer.
        // These run inside the per-target loop before the first send, so nothing has gone out when
        // the error reply replaces help.
        try {
            handled = run(sender, args);
        } catch (NumberFormatException bad) {
            sender.reply("§cNot a number: " + bad.getMessage());
            return;
        }
        // False means too few words or an unknown mode, and both are answered with usage.
        if (!handled) {
            help(sender, label);
        }
    }

    /** Tab completion: the subcommand names, then "*" and player names. */
    public List<String> suggest(String[] args, Collection<String> players) {
        List<String> out = new ArrayList<String>();
        // Zero or one word completes subcommand names, keeping list order. For example, "ti"
        // yields timer, title and tint, and no words yields all of them.
        if (args.length <= 1) {
            String prefix = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
            for (String sub : SUBCOMMANDS) {
                if (sub.startsWith(prefix)) {
                    out.add(sub);
                }
            }
        } else if (args.length == 2 && !"list".equalsIgnoreCase(args[0]) && !"reload".equalsIgnoreCase(args[0])) {
            String prefix = args[1].toLowerCase(Locale.ROOT);
            if ("*".startsWith(prefix)) {
                out.add("*");
            }
            for (String name : players) {
                if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    out.add(name);
                }
            }
        }
        return out;
    }

    private boolean run(Sender sender, String[] args) {
        // Locale.ROOT keeps the lowercasing independent of the server's default locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "list": {
                sender.reply("§bTeho players: " + core.players().size());
                for (TehoPlayer teho : core.players()) {
                    sender.reply("§7 " + teho + " staff=" + teho.staff().granted()
                            + " accepted=" + teho.staff().accepted() + " active=" + teho.staff().active());
                }
                return true;
            }
            case "reload": {
                reload.run();
                // reload runs first, so the reply shows the features as they are after the reload.
                sender.reply("§bTehoAPI reloaded: " + core.features());
                return true;
            }
            case "notify":
                return notify(sender, args);
            case "waypoint":
                return waypoint(sender, args);
            case "unwaypoint": {
                // Needs a selector and an id. The id "*" clears every waypoint of each target, any
                // other id removes just that one, and no count is reported.
                if (args.length < 3) {
                    return false;
                }
                for (TehoPlayer teho : targets(args[1])) {
                    if ("*".equals(args[2])) {
                        teho.waypoints().clear();
                    } else {
                        teho.waypoints().remove(args[2]);
                    }
                }
                return true;
            }
            case "staff":
                return staff(sender, args);
            case "rules":
                return rules(sender, args);
            case "cooldown":
                return cooldown(sender, args);
            case "timer":
                return timer(sender, args);
            case "npc": {
                // "npc list" is tested before the length check, so two words are enough for it;
                // every other npc form needs a UUID and an action.
                if (args.length >= 2 && "list".equalsIgnoreCase(args[1])) {
                    NpcCommand.list(core.npcs(), sender::reply);
                    return true;
                }
                if (args.length < 3) {
                    return false;
                }
                // A word that is not a UUID gets its own reply and returns true, so usage is not
                // printed on top.
                java.util.UUID npc = NpcCommand.uuid(args[1]);
                if (npc == null) {
                    sender.reply("§cGive the NPC's UUID");
                    return true;
                }
                // Start index 2 points NpcCommand at the words after the UUID.
                return NpcCommand.run(core.npcs(), core.hasGrant(), npc, args, 2, sender::reply);
            }
            default:
                return features.run(sender::reply, args);
        }
    }

    private void help(Sender sender, String label) {
        String p = "§b/" + label + " ";
        sender.reply(p + "list" + GRAY + " | " + AQUA + "reload");
        sender.reply(p + "notify <player|*> <title> [body]");
        sender.reply(p + "waypoint <player|*> <id> [name]" + GRAY + "  (at your position)");
        sender.reply(p + "unwaypoint <player|*> <id|*>");
        sender.reply(p + "staff [player] [all|off|xray|player_esp|nametags|freecam...]"
                + GRAY + "  (no arguments: every tool for you)");
        sender.reply(p + "rules <player|*> competitive <allowed...> | disable <modules...> | clear");
        sender.reply(p + "cooldown <player|*> <id> <seconds> [item] | clear");
        sender.reply(p + "timer <player|*> <id> <seconds|stopwatch|off> [label]");
        sender.reply(p + NpcCommand.USAGE.replace("<uuid|near>", "<uuid>")
                + GRAY + " | " + AQUA + "npc list");
        FeatureCommand.help(sender::reply, p);
    }

    private boolean notify(Sender sender, String[] args) {
        if (args.length < 3) {
            return false;
        }
        // Underscores in the single title word become spaces, so Game_Over shows as "Game Over".
        // The id is built from the current time in milliseconds.
        Notification.Builder note = Notification.builder("cmd-" + System.currentTimeMillis())
                .title(colors(args[2].replace('_', ' ')));
        // The body is every word from index 3 joined by spaces, or empty when there are none.
        String body = colors(join(args, 3));
        Notification notification = note.body(body).build();
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            sent += teho.notify(notification) ? 1 : 0;
        }
        sender.reply("§bNotified " + sent + " Teho player(s)");
        return true;
    }

    private boolean waypoint(Sender sender, String[] args) {
        if (args.length < 3) {
            return false;
        }
        // The position is checked before any targets are resolved, so nothing is sent without one.
        Waypoint.Builder start = sender.here(args[2]);
        if (start == null) {
            sender.reply("§cRun it in game on a server with a world; the waypoint goes where you stand");
            return true;
        }
        // When no name words follow, the id doubles as the display name.
        Waypoint waypoint = start
                .name(args.length > 3 ? join(args, 3) : args[2])
                .focus(true)
                .build();
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            sent += teho.waypoints().set(waypoint) ? 1 : 0;
        }
        sender.reply("§bWaypoint sent to " + sent + " Teho player(s)");
        return true;
    }

    private boolean staff(Sender sender, String[] args) {
        String[] words = args;
        // Fills in missing words. "staff" becomes [staff, sender, all]. "staff xray" becomes
        // [staff, sender, xray] when xray is all, off or a known tool id. "staff Bob" becomes
        // [staff, Bob, all].
        if (words.length == 1) {
            words = new String[] { words[0], sender.name(), "all" };
        } else if (words.length == 2) {
            boolean toolWord = "all".equalsIgnoreCase(words[1]) || "off".equalsIgnoreCase(words[1])
                    || StaffTool.byId(words[1]) != null;
            words = toolWord ? new String[] { words[0], sender.name(), words[1] } : new String[] { words[0], words[1], "all" };
        }
        List<TehoPlayer> targets = targets(words[1]);
        // Unlike the other handlers, which just report 0, an empty selection gets an explicit
        // error here.
        if (targets.isEmpty()) {
            sender.reply("§cNo Teho player called " + words[1] + " is online");
            return true;
        }
        // Only the third word is checked for "off", and any words after it are ignored.
        if ("off".equalsIgnoreCase(words[2])) {
            for (TehoPlayer teho : targets) {
                teho.staff().revokeAll();
            }
            sender.reply("§bRevoked staff tools from " + targets.size() + " player(s)");
            return true;
        }
        Set<StaffTool> tools = EnumSet.noneOf(StaffTool.class);
        // Every word from index 2 must be all or a known tool id. One unknown id ends the command
        // before any grant, so a typo grants nothing.
        for (String id : Arrays.copyOfRange(words, 2, words.length)) {
            if ("all".equalsIgnoreCase(id)) {
                tools.addAll(EnumSet.allOf(StaffTool.class));
            } else {
                StaffTool tool = StaffTool.byId(id);
                if (tool == null) {
                    sender.reply("§cUnknown tool " + id);
                    return true;
                }
                tools.add(tool);
            }
        }
        int sent = 0;
        for (TehoPlayer teho : targets) {
            // A separate grant carrying the sender's name as the reason is built per target, and
            // only grants that returned true are counted.
            sent += teho.staff().grant(StaffGrant.of(tools).reason("Granted by " + sender.name()).build()) ? 1 : 0;
        }
        sender.reply("§bGranted " + tools + " to " + sent + " Teho player(s); they must accept");
        return true;
    }

    private boolean rules(Sender sender, String[] args) {
        if (args.length < 3) {
            return false;
        }
        String mode = args[2].toLowerCase(Locale.ROOT);
        String[] rest = Arrays.copyOfRange(args, 3, args.length);
        // The mode is validated before the loop, so a bad mode prints usage and nothing is sent.
        // rest may be empty.
        if (!"clear".equals(mode) && !"competitive".equals(mode) && !"disable".equals(mode)) {
            return false;
        }
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            boolean ok;
            if ("clear".equals(mode)) {
                ok = teho.modules().apply(ModuleRules.NONE);
            } else if ("competitive".equals(mode)) {
                ok = teho.modules().competitive("Competitive mode", rest);
            } else {
                ok = teho.modules().update(r -> r.disable(rest).reason("Disabled by staff"));
            }
            sent += ok ? 1 : 0;
        }
        sender.reply("§bRules sent to " + sent + " Teho player(s)");
        return true;
    }

    private boolean cooldown(Sender sender, String[] args) {
        if (args.length < 3) {
            return false;
        }
        // "clear" sits in the id position, as in "cooldown * clear", and needs no seconds word.
        boolean clear = "clear".equalsIgnoreCase(args[2]);
        if (!clear && args.length < 4) {
            return false;
        }
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            if (clear) {
                sent += teho.hud().clearCooldowns() ? 1 : 0;
                continue;
            }
            // Seconds become milliseconds with truncation: "2.5" gives 2500 and "0.0004" gives 0.
            long millis = (long) (Double.parseDouble(args[3]) * 1000);
            Cooldown.Builder cooldown = Cooldown.builder(args[2], millis).label(args[2].replace('_', ' '));
            if (args.length > 4) {
                cooldown.item(args[4]);
            }
            sent += teho.hud().cooldown(cooldown.build()) ? 1 : 0;
        }
        sender.reply("§bCooldown sent to " + sent + " Teho player(s)");
        return true;
    }

    private boolean timer(Sender sender, String[] args) {
        if (args.length < 4) {
            return false;
        }
        // The label is every word from index 4, or the id when there are none. "timer * boss 90
        // Boss fight" sends a 90000 ms countdown labelled "Boss fight".
        String label = args.length > 4 ? join(args, 4) : args[2];
        int sent = 0;
        for (TehoPlayer teho : targets(args[1])) {
            if ("off".equalsIgnoreCase(args[3])) {
                sent += teho.hud().removeTimer(args[2]) ? 1 : 0;
            } else if ("stopwatch".equalsIgnoreCase(args[3])) {
                sent += teho.hud().timer(Timer.stopwatch(args[2], label, 0)) ? 1 : 0;
            } else {
                long millis = (long) (Double.parseDouble(args[3]) * 1000);
                sent += teho.hud().timer(Timer.countdown(args[2], label, millis)) ? 1 : 0;
            }
        }
        sender.reply("§bTimer sent to " + sent + " Teho player(s)");
        return true;
    }

    /** "*" is every Teho player, anything else one player by name when it is Teho. */
    private List<TehoPlayer> targets(String selector) {
        List<TehoPlayer> out = new ArrayList<TehoPlayer>();
        // "*" copies the current players into a new list, so callers can hold it without sharing
        // core's collection.
        if ("*".equals(selector)) {
            out.addAll(core.players());
            return out;
        }
        UUID id = lookup.apply(selector);
        if (id != null) {
            core.player(id).ifPresent(out::add);
        }
        return out;
    }

    /** &-colour codes to § colours, for titles and overlay text. */
    static String colors(String text) {
        char[] chars = text.toCharArray();
        // The loop stops one character early so chars[i + 1] stays in range, and a trailing & is
        // kept. "&Ahi" becomes "§ahi", while "&zhi" is unchanged because z is not in the code set.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Joins the words from index from onward with single spaces, giving an empty string when from
     * reaches the end.
     */
    private static String join(String[] args, int from) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(args[i]);
        }
        return out.toString();
    }

    private static final String AQUA = "§b";
    private static final String GRAY = "§7";
    private static final String RED = "§c";
}
