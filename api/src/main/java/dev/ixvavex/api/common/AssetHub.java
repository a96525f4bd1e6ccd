package dev.ixvavex.api.common;

import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.asset.AssetStore;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The asset cache, keyed by hash. The cache is bounded and the least recently
 * used piece leaves first.
 */
final class AssetHub implements AssetStore {

    /** The byte budget of the cache, 128 MB. */
    static final long MAX_BYTES = 128L * 1024 * 1024;

    /**
     * The pieces in least-recently-used order: a register or a find moves a piece
     * to the fresh end, so the coldest art is what leaves first.
     */
    private final Map<String, Asset> assets = new LinkedHashMap<String, Asset>(16, 0.75f, true);
    /**
     * The running total of cached asset sizes, raised on insert and lowered on each eviction.
     */
    private long bytes;

    @Override
    public synchronized Asset register(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("asset is required");
        }
        // A duplicate hash returns the cached instance and adds no bytes. In access order, this
        // lookup also marks it fresh.
        Asset existing = assets.get(asset.hex());
        if (existing != null) {
            return existing;
        }
        assets.put(asset.hex(), asset);
        bytes += asset.size();
        // Evict from the cold end; the piece just registered is never its own victim,
        // so one that is itself larger than the budget is still kept.
        Iterator<Map.Entry<String, Asset>> oldest = assets.entrySet().iterator();
        while (bytes > MAX_BYTES && oldest.hasNext()) {
            Asset evicted = oldest.next().getValue();
            if (evicted == asset) {
                break;
            }
            bytes -= evicted.size();
            oldest.remove();
        }
        return asset;
    }

    @Override
    public synchronized Optional<Asset> find(byte[] hash) {
        // A find also refreshes the piece's place in the eviction order. A null hash throws
        // NullPointerException.
        return Optional.ofNullable(assets.get(hex(hash)));
    }

    static String hex(byte[] hash) {
        StringBuilder out = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xF undoes sign extension: 0xFF shifted right by 4 is -1, and -1 & 0xF
            // is 15. So {0x0A, 0xFF} gives "0aff".
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }
}
