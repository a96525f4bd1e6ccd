/*
 * Connects configuration to the running core. load reads the JSON file, first copying a bundled
 * default when it is absent. It then builds NetworkPresets, sets or clears the proxy key,
 * configures the core and its grants, and swaps in new permission and feature settings. start
 * loads once, registers a listener that applies presets and feature settings when a player becomes
 * ready, then installs the core; reload loads again and reapplies presets to connected players.
 * The remaining entry points pass platform events to the core or the proxy receiver. Configuration
 * fields are volatile and replaced whole on each load, so readers see either the old value or the
 * new one.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Loads configuration, owns the {@link TehoCore} and the proxy receiver, and answers
 * {@code teho:proxy} messages. Each adapter only forwards channel traffic here.
 */
public final class ServerHost {
    /** Checks whether a player holds a permission node. */
    public interface Permissions {
        boolean has(UUID player, String node);
    }

    private final PlatformBridge bridge;
    private final Path configFile;
    private final Permissions permissions;
    private final TehoCore core;
    private final ProxyReceiver receiver;
    private final AdminCommand admin;

    /**
     * Null until the first load, then replaced on every load.
     */
    private volatile NetworkPresets presets;
    private volatile FeatureSettings settings;
    /**
     * Keys are lower-cased UUID text or lower-cased player names.
     */
    private volatile Map<String, List<String>> grantedNodes = Collections.emptyMap();
    /**
     * Used until a configuration sets operator-level.
     */
    private volatile int operatorLevel = 2;

    public ServerHost(final PlatformBridge bridge, final Path configFile,
            final Function<String, UUID> lookup, final Permissions permissions) {
        this.bridge = bridge;
        this.configFile = configFile;
        this.permissions = permissions;
        this.core = new TehoCore(bridge);
        this.receiver = new ProxyReceiver(core, null);
        this.admin = new AdminCommand(core, lookup, this::reload);
    }

    public TehoCore core() {
        return core;
    }

    public AdminCommand admin() {
        return admin;
    }

    /** The operator level from the configuration, clamped to 0..4. */
    public int operatorLevel() {
        return operatorLevel;
    }

    /** Whether the configuration grants the node to the player, by id or lower-cased name. */
    public boolean granted(final String playerName, final UUID player, final String node) {
        final Map<String, List<String>> nodes = grantedNodes;
        // UUID.toString gives lower-case hex, so both lookup keys match the lower-cased keys
        // stored by readPermissions.
        for (final String key : new String[] { player.toString(),
                playerName == null ? "" : playerName.toLowerCase(Locale.ROOT) }) {
            final List<String> list = nodes.get(key);
            // Only the exact node, "*" or "tehoapi.*" grant; e.g. "tehoapi.admin.*" does not grant
            // "tehoapi.admin.reload".
            if (list != null && (list.contains(node) || list.contains("*")
                    || list.contains("tehoapi.*"))) {
                return true;
            }
        }
        return false;
    }

    /** Loads configuration and starts intake. Call once the adapter can receive messages. */
    public void start(final TehoListener listener) {
        load();
        // Registered before the caller's listener and before install, so presets apply ahead of
        // other ready handlers.
        core.addListener(new TehoListener() {
            @Override
            public void onReady(final TehoPlayer teho) {
                // Each volatile field is read once, so a concurrent reload cannot swap it partway
                // through this call.
                final NetworkPresets current = presets;
                final Predicate<String> check = node -> permissions.has(teho.uniqueId(), node);
                if (current != null) {
                    current.onReady(teho, check);
                }
                final FeatureSettings features = settings;
                if (features != null) {
                    features.onReady(teho);
                }
            }
        });
        if (listener != null) {
            core.addListener(listener);
        }
        // Installed only after configuration and listeners are in place.
        core.install();
        bridge.info("Teho Server API protocol 2 on teho:api, features "
                + core.features() + (receiver.enabled() ? ", accepting signed proxy handoffs" : ""));
    }

    public void stop() {
        core.uninstall();
    }

    /** Re-reads the configuration and re-issues the active preset, without recreating anything. */
    public void reload() {
        // load has already dereferenced the presets it stores, so current is not null here once
        // load returns.
        load();
        final NetworkPresets current = presets;
        for (final TehoPlayer teho : core.players()) {
            current.apply(teho, node -> permissions.has(teho.uniqueId(), node));
        }
    }

    // Event entry points forwarded by the platform adapter.

    /** Call whenever the network registers channels; a direct client is recognised here. */
    public void onChannelsRegistered(final UUID player, final Collection<String> channels) {
        // Only the exact channel name "teho:api" counts; other channels are ignored.
        if (channels.contains("teho:api")) {
            core.onChannelRegistered(player);
        }
    }

    public void onFrame(final UUID player, final byte[] frame) {
        core.onMessage(player, frame);
    }

    public void onProxyFrame(final UUID player, final byte[] sealed) {
        // The result is dropped; the receiver logs its own rejections.
        receiver.onProxyFrame(player, sealed);
    }

    public void onQuit(final UUID player) {
        core.onQuit(player);
    }

    private void load() {
        final Map<?, ?> tree = read();
        final NetworkPresets next = NetworkPresets.load(tree, message -> bridge.warn(message, null));
        try {
            // A blank secret clears the key; a non-blank one shorter than MIN_SECRET throws and is
            // handled below.
            receiver.key(ProxyKey.orNull(next.secret()));
        } catch (final IllegalArgumentException weak) {
            bridge.warn("Ignoring proxy.secret: " + weak.getMessage(), null);
            receiver.key(null);
        }
        core.configure(next.serverName(), next.features(), next.debug());
        core.grant(next.grant());
        // Published after the core is configured, so the ready listener sees presets that match
        // the core.
        presets = next;
        readPermissions(tree);
        settings = FeatureSettings.load(core, tree,
                message -> bridge.warn(message, null));
    }

    @SuppressWarnings("unchecked")
    private void readPermissions(final Map<?, ?> tree) {
        final Map<String, List<String>> nodes = new LinkedHashMap<>();
        // A null tree, from a missing or unreadable file, leaves the table empty and operatorLevel
        // at its previous value.
        final Object section = tree == null ? null : tree.get("permissions");
        if (section instanceof Map) {
            final Map<?, ?> map = (Map<?, ?>) section;
            final Object level = map.get("operator-level");
            if (level instanceof Number) {
                // Clamped to 0..4, e.g. 7 becomes 4, -1 becomes 0, and 2.9 becomes 2 through
                // intValue.
                operatorLevel = Math.max(0, Math.min(4, ((Number) level).intValue()));
            }
            final Object players = map.get("players");
            if (players instanceof Map) {
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>) players).entrySet()) {
                    final List<String> list = new ArrayList<>();
                    // A value that is not a list still stores the player, with an empty node list.
                    if (entry.getValue() instanceof Collection) {
                        for (final Object node : (Collection<?>) entry.getValue()) {
                            list.add(String.valueOf(node));
                        }
                    }
                    // Lower-cased to match the keys that granted looks up.
                    nodes.put(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT), list);
                }
            }
        }
        // The whole map is replaced at once, never edited in place.
        grantedNodes = nodes;
    }

    private Map<?, ?> read() {
        try {
            // The default is copied only when the file is absent, so an existing file is never
            // overwritten.
            if (!Files.exists(configFile)) {
                final Path parent = configFile.getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                try (InputStream defaults =
                        ServerHost.class.getResourceAsStream("/teho-api-default.json")) {
                    if (defaults != null) {
                        Files.copy(defaults, configFile);
                    }
                }
            }
            // Still absent when the bundled default is missing from the classpath.
            if (!Files.exists(configFile)) {
                return null;
            }
            return Json.object(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
        } catch (final IOException | RuntimeException failed) {
            bridge.warn("Could not read " + configFile + ", using defaults", failed);
            return null;
        }
    }
}
