/*
 * Reads a loosely typed configuration map into a capability list and per-player defaults. features
 * and load read nested sections through section, string and bool, which substitute fallbacks for
 * missing or mistyped values instead of throwing. load pushes the backend address and certificate
 * into the core right away and may start an asynchronous certificate fetch. Presence, links,
 * resource pack and combat are only stored, and onReady later applies them to each player.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.modules.CombatRules;
import dev.ixvavex.api.social.Presence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The capabilities a server grants, plus the defaults applied to a player once ready.
 * Config values arrive as a raw map and are read through forgiving converters.
 */
public final class FeatureSettings {

    /** Feature key -> capability each grants. */
    private static final String[][] FEATURES = {
            {"world", "world:1"}, {"players", "players:1"}, {"keybinds", "keybind:1"},
            {"camera", "camera:1"}, {"audio", "audio:1"}, {"social", "social:1"},
            {"ui", "ui:1"}, {"info", "info:1"}, {"identity", "assert:1"},
            {"integrity", "attest:1"}, {"pack", "pack:1"}, {"clips", "clips:1"},
            {"broadcast", "broadcast:1"}, {"statues", "statue:1"}, {"branding", "branding:1"},
            {"showcase", "showcase:1"}, {"assets", "asset:1"},
    };

    /**
     * Empty strings mean unset; onReady skips any default whose value is empty.
     */
    private String presenceGame = "", presenceState = "";
    /**
     * Insertion-ordered, so links keep the order in which the config map iterated them.
     */
    private final Map<String, String> links = new LinkedHashMap<>();
    private String packUrl = "", packSha1 = "";
    private boolean packRequired;
    private boolean legacyCombat;

    /** The capabilities enabled in {@code features}, each defaulting to true. */
    public static List<String> features(Map<?, ?> config) {
        // A missing or non-map features section reads as empty, so all 17 capabilities are
        // granted; only a value that bool reads as false drops one.
        Map<?, ?> features = section(config, "features");
        List<String> out = new ArrayList<>();
        for (String[] feature : FEATURES)
            if (bool(features.get(feature[0]), true)) out.add(feature[1]);
        return out;
    }

    /** Reads the settings and configures the core's backend and certificate. */
    public static FeatureSettings load(TehoCore core, Map<?, ?> root, Consumer<String> warn) {
        // A null root is treated as an empty config, so every setting takes its fallback.
        Map<?, ?> config = root == null ? Collections.emptyMap() : root;
        FeatureSettings settings = new FeatureSettings();

        Map<?, ?> backend = section(config, "backend");
        try {
            // A rejected backend url or key is reported through warn, and loading continues with
            // the remaining sections.
            core.backend().configure(string(backend.get("url"), ""), string(backend.get("key"), ""));
        } catch (IllegalArgumentException bad) {
            warn.accept("Ignoring backend.url: " + bad.getMessage());
        }

        // The certificate from the config; may be empty.
        String certificate = string(section(config, "verified").get("certificate"), "");
        core.verified(certificate);

        // Without a configured certificate, fetch one from the backend.
        if (certificate.isEmpty() && core.backend().hasKey())
            core.backend().get("/v1/servers/certificate").thenAccept(response -> {
                String fetched = Json.string(response.body, "certificate");
                // Runs after load has returned; the fetched value replaces the empty one only for
                // an ok response with a non-empty certificate.
                if (response.ok() && !fetched.isEmpty()) core.verified(fetched);
            });

        // Presence is stored here and applied in onReady.
        Map<?, ?> presence = section(config, "presence");
        settings.presenceGame = string(presence.get("game"), "");
        settings.presenceState = string(presence.get("state"), "");

        Map<?, ?> links = section(config, "links");
        for (Map.Entry<?, ?> link : links.entrySet()) {
            // Only https values are kept; blank values are dropped silently, and any other value
            // is dropped with a warning.
            String url = string(link.getValue(), "");
            if (url.startsWith("https://")) settings.links.put(String.valueOf(link.getKey()), url);
            else if (!url.isEmpty()) warn.accept("Ignoring link " + link.getKey() + ": links must be https");
        }

        Map<?, ?> pack = section(config, "resource-pack");
        settings.packUrl = string(pack.get("url"), "");
        settings.packSha1 = string(pack.get("sha1"), "");
        settings.packRequired = bool(pack.get("required"), false);
        // The pack needs both an https url and a 40-hex-digit sha1; otherwise only the url is
        // cleared, which is enough for onReady to skip the hint.
        if (!settings.packUrl.isEmpty()
                && (!settings.packUrl.startsWith("https://") || !settings.packSha1.matches("[0-9a-fA-F]{40}"))) {
            warn.accept("Ignoring resource-pack: it needs an https url and a 40-character sha1");
            settings.packUrl = "";
        }

        settings.legacyCombat = bool(section(config, "combat").get("legacy-pvp"), false);
        return settings;
    }

    /** Applies the player-facing defaults to a freshly-ready player. */
    public void onReady(TehoPlayer player) {
        // Sends each configured default once; nothing is sent for empty or false settings.
        if (!presenceGame.isEmpty())
            player.social().presence(Presence.builder(presenceGame).state(presenceState).startedNow().build());
        if (!links.isEmpty()) player.social().links(links);
        if (!packUrl.isEmpty()) player.pack().hint("server", packUrl, packSha1, 0L, packRequired, "");
        if (legacyCombat) player.modules().combat(CombatRules.LEGACY_PVP);
    }

    /**
     * Returns the nested map under key, or an empty map when the value is absent or not a map, so
     * callers can chain get without null checks.
     */
    static Map<?, ?> section(Map<?, ?> config, String key) {
        Object value = config.get(key);
        return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
    }

    static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    static String string(Object value, String fallback) {
        // Non-string values are converted with String.valueOf and trimmed, so the number 25
        // becomes "25".
        return value == null ? fallback : String.valueOf(value).trim();
    }

    static boolean bool(Object value, boolean fallback) {
        if (value instanceof Boolean) return (Boolean) value;
        // Any non-Boolean value is parsed as text, so "TRUE" is true but "yes" or "1" is false
        // rather than the fallback.
        return value == null ? fallback : Boolean.parseBoolean(String.valueOf(value));
    }

    static int integer(Object value, int fallback) {
        // Numbers are truncated with intValue, so 2.9 gives 2; text is trimmed and parsed, and
        // unparsable text such as "ten" gives the fallback.
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? fallback : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException bad) {
            return fallback;
        }
    }
}
