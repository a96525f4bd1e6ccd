/*
 * Wraps a wire-level branding record together with the art assets it refers to. The builder
 * normalises the accent once through Units.argb and accepts only PNG assets or null in the three
 * art slots. On build it sends each slot's hash, an empty array when the slot is unset, plus a
 * false flag. reset instead sends a zero accent, null hashes, an empty tagline and a true flag,
 * with no assets.
 */
package dev.ixvavex.api.branding;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Branding {

    private final dev.ixvavex.api.protocol.Branding wire;
    private final List<Asset> assets;

    private Branding(dev.ixvavex.api.protocol.Branding wire, List<Asset> assets) {
        this.wire = wire;
        // build hands over a list it created itself, so nothing else holds a reference that could
        // change what this read-only view shows.
        this.assets = Collections.unmodifiableList(assets);
    }

    public static Builder builder(int accentPackedRgb) {
        return new Builder(accentPackedRgb);
    }

    public static Branding reset() {
        return new Branding(new dev.ixvavex.api.protocol.Branding(
                0, null, null, null, "", true), Collections.emptyList());
    }

    public List<Asset> assets() {
        return assets;
    }

    public dev.ixvavex.api.protocol.Branding wire() {
        return wire;
    }

    /** Builds an immutable {@link Branding}; every art slot must be PNG. */
    public static final class Builder {
        private final int accent;
        private Asset logo;
        private Asset banner;
        private Asset background;
        private String tagline = "";

        private Builder(int accentPackedRgb) {
            this.accent = Units.argb(accentPackedRgb);
        }

        private static Asset png(Asset asset) {
            // Null passes through unchecked, so setting a slot to null clears it.
            if (asset != null && asset.kind() != Asset.Kind.PNG) {
                throw new IllegalArgumentException("branding art must be PNG assets");
            }
            return asset;
        }

        /** The logo art. */
        public Builder logo(Asset logo) {
            this.logo = png(logo);
            return this;
        }

        /** The banner art. */
        public Builder banner(Asset banner) {
            this.banner = png(banner);
            return this;
        }

        /** The background art. */
        public Builder background(Asset background) {
            this.background = png(background);
            return this;
        }

        /** The short tagline; null becomes empty. */
        public Builder tagline(String tagline) {
            this.tagline = tagline == null ? "" : tagline;
            return this;
        }

        public Branding build() {
            List<Asset> assets = new ArrayList<Asset>();
            // Keeps the slot order logo, banner, background and skips unset slots. With only a
            // banner and a background set, assets holds those two, and the logo hash goes out as
            // an empty array.
            for (Asset asset : new Asset[] { logo, banner, background }) {
                if (asset != null) {
                    assets.add(asset);
                }
            }
            return new Branding(new dev.ixvavex.api.protocol.Branding(accent, hash(logo),
                    hash(banner), hash(background), tagline, false), assets);
        }

        private static byte[] hash(Asset asset) {
            return asset == null ? new byte[0] : asset.hash();
        }
    }
}
