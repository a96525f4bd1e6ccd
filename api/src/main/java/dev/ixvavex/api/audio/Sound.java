package dev.ixvavex.api.audio;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.PlaySound;

import java.util.UUID;

/**
 * A client-local audio event. Short cues and background music share this wire operation; the
 * separate {@code music} flag marks music.
 */
public final class Sound {

    private final PlaySound wire;
    private final Asset asset;

    private Sound(PlaySound wire, Asset asset) {
        this.wire = wire;
        this.asset = asset;
    }

    /** A registered OGG asset. The built packet carries only its hash. */
    public static Builder asset(String id, Asset ogg) {
        // Only OGG assets get past here, so any hash in the built packet names an OGG.
        if (ogg == null || ogg.kind() != Asset.Kind.OGG) {
            throw new IllegalArgumentException("sounds must be OGG assets");
        }
        Builder builder = new Builder(id);
        builder.asset = ogg;
        return builder;
    }

    /** A sound already known to the client by name, such as one shipped by Minecraft. */
    public static Builder vanilla(String id, String sound) {
        Builder builder = new Builder(id);
        // require throws on a null or empty name. A name without a namespace gets the minecraft:
        // prefix.
        builder.sound = Units.item(Units.require(sound, "sound"));
        return builder;
    }

    public String id() { return wire.id; }
    public Asset sourceAsset() { return asset; }
    public PlaySound wire() { return wire; }

    public static final class Builder {
        private final String id;
        private Asset asset;
        private String sound = "", entity = "";
        private int x, y, z;
        private boolean positional, loop, music;
        /**
         * 100 percent is the default for both, meaning unchanged volume and pitch.
         */
        private int volume = 100, pitch = 100;
        private int fadeInMs;

        private Builder(String id) {
            this.id = Units.require(id, "sound id");
        }

        public Builder at(double x, double y, double z) {
            this.x = Units.centi(x);
            this.y = Units.centi(y);
            this.z = Units.centi(z);
            this.positional = true;
            // Placing at a position clears any entity set earlier by following.
            this.entity = "";
            return this;
        }

        /** Attaches the sound to an entity and makes it positional. */
        public Builder following(UUID entity) {
            // The x, y, z from an earlier at() are kept. A null UUID gives an empty entity but
            // still marks the sound positional.
            this.entity = Units.id(entity);
            this.positional = true;
            return this;
        }

        public Builder volume(double volume) {
            // After percent, the sound range is 0..400, so 2.5 gives 250 and 10.0 gives 400.
            this.volume = Math.max(0, Math.min(400, Units.percent(volume)));
            return this;
        }

        public Builder pitch(double pitch) {
            // The pitch floor is 10, so 0.0 gives 10. The ceiling is 400.
            this.pitch = Math.max(10, Math.min(400, Units.percent(pitch)));
            return this;
        }

        public Builder loop(boolean loop) { this.loop = loop; return this; }
        public Builder fadeIn(long millis) { fadeInMs = Units.millis(millis); return this; }
        public Builder music(boolean music) { this.music = music; return this; }

        public Sound build() {
            // A vanilla sound has no asset and sends an empty hash. An asset sound keeps the
            // default empty name.
            return new Sound(new PlaySound(id, asset == null ? new byte[0] : asset.hash(), sound,
                    x, y, z, entity, positional, volume, pitch, loop, fadeInMs, music), asset);
        }
    }
}
