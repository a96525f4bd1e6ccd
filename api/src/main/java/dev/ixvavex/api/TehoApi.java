package dev.ixvavex.api;

import dev.ixvavex.api.asset.AssetStore;
import dev.ixvavex.api.branding.BrandingApi;
import dev.ixvavex.api.npc.NpcApi;
import dev.ixvavex.api.rewards.RewardsApi;
import dev.ixvavex.api.statue.StatueApi;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The entry point. Get it from {@link #get()} when your plugin knows Teho is installed, or from
 * {@link #find()} when it might not be.
 *
 * <p>Players who are not running Teho are absent: {@link #player} and {@link #isTeho} do not
 * find them.
 */
public interface TehoApi {
    /**
     * Holds the running implementation. While it is null, get() throws and find() returns empty.
     */
    AtomicReference<TehoApi> INSTANCE = new AtomicReference<>();

    /**
     * The running API.
     *
     * @throws IllegalStateException when Teho is not running on this server
     */
    static TehoApi get() {
        TehoApi api = INSTANCE.get();
        if (api == null) throw new IllegalStateException("The Teho API is not running on this server");
        return api;
    }

    /** The running API, if there is one. */
    static Optional<TehoApi> find() {
        return Optional.ofNullable(INSTANCE.get());
    }

    /** A Teho player by UUID; empty for players without the mod. */
    Optional<TehoPlayer> player(UUID id);

    /** Every Teho player. */
    Collection<TehoPlayer> players();

    /** True when {@code id} is a Teho player. */
    default boolean isTeho(UUID id) {
        // Goes through player(id), so a player without the mod, or an unknown UUID, gives false.
        return player(id).isPresent();
    }

    /** NPCs. */
    NpcApi npcs();

    /** The content-addressed asset store. */
    AssetStore assets();

    /** Statues. */
    StatueApi statues();

    /** Branding. */
    BrandingApi branding();

    /** Rewards. */
    RewardsApi rewards();

    /**
     * Registered listeners receive the TehoListener callbacks. Unregister with the same instance.
     */
    void addListener(TehoListener listener);
    void removeListener(TehoListener listener);
}
