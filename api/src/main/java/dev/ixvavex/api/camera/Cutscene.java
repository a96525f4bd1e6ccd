package dev.ixvavex.api.camera;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.protocol.Keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * A scripted camera path: a list of {@link Keyframe}s in world coordinates with a
 * per-segment easing.
 *
 * <p>Obtain one from {@link #builder}: name the cutscene, add keyframes in
 * increasing time order, then build. The cutscene is skippable, hides the HUD and
 * shows letterbox bars by default.
 */
public final class Cutscene {

    /** At most this many keyframes in one cutscene. */
    public static final int MAX_FRAMES = 256;

    /** The easing which shapes the motion on a segment from one keyframe to the next. */
    public enum Ease {
        /**
         * These numbers are what goes on the wire. Reordering the constants is harmless, but
         * changing a number changes the protocol value.
         */
        LINEAR(0), IN_OUT(1), IN(2), OUT(3), SMOOTH_PATH(4);

        private final int wire;

        Ease(int wire) {
            this.wire = wire;
        }
    }

    private final dev.ixvavex.api.protocol.Cutscene wire;
    private final long durationMs;

    private Cutscene(dev.ixvavex.api.protocol.Cutscene wire, long durationMs) {
        this.wire = wire;
        this.durationMs = durationMs;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String id() {
        return wire.id;
    }

    /** The time of the last keyframe. */
    public long durationMs() {
        return durationMs;
    }

    public dev.ixvavex.api.protocol.Cutscene wire() {
        return wire;
    }

    /** Builds an immutable {@link Cutscene}, checking the keyframe order and setting the flags. */
    public static final class Builder {
        private final String id;
        private final List<Keyframe> frames = new ArrayList<>();
        private boolean skippable = true;
        private boolean hideHud = true;
        private boolean letterbox = true;
        private boolean loop;
        private String dimension = "";
        /**
         * Starts at -1 so the first keyframe may sit at time 0. It always holds the last accepted
         * time, which build() reports as the duration.
         */
        private long last = -1;

        private Builder(String id) {
            this.id = Units.require(id, "cutscene id");
        }

        /**
         * Adds a keyframe at a time with a position, an orientation in degrees and no
         * roll or field of view; it eases along a smooth path.
         */
        public Builder frame(long atMs, double x, double y, double z, float yaw, float pitch) {
            // Field of view 0 and roll 0. Unlike the full overload, the default ease here is
            // SMOOTH_PATH.
            return frame(atMs, x, y, z, yaw, pitch, 0f, 0, Ease.SMOOTH_PATH);
        }

        /**
         * Adds a keyframe at {@code atMs} with a position, an orientation (yaw and pitch
         * in degrees), a roll in degrees, a field of view in whole degrees (clamped to
         * 0..170) and the {@link Ease} of the segment; null eases linearly.
         * Times must increase.
         */
        public Builder frame(long atMs, double x, double y, double z, float yaw, float pitch,
                             float rollDegrees, int fovDegrees, Ease ease) {
            // The cap is checked before the order, so a 257th keyframe fails whatever its time.
            if (frames.size() >= MAX_FRAMES) {
                throw new IllegalArgumentException("a cutscene holds at most " + MAX_FRAMES + " keyframes");
            }
            // Times must strictly increase: a frame at 1000 after a frame at 1000 throws.
            if (atMs <= last) {
                throw new IllegalArgumentException("keyframes must be in increasing time order");
            }
            last = atMs;
            // The field of view is clamped: 200 gives 170 and -5 gives 0. A null ease becomes
            // LINEAR.
            frames.add(new Keyframe(Units.centi(x), Units.centi(y), Units.centi(z),
                    Units.centi(yaw), Units.centi(pitch), Units.centi(rollDegrees),
                    Math.max(0, Math.min(170, fovDegrees)), Units.millis(atMs),
                    (ease == null ? Ease.LINEAR : ease).wire));
            return this;
        }

        /** True, the default, lets the player skip the scene. */
        public Builder skippable(boolean skippable) {
            this.skippable = skippable;
            return this;
        }

        /** True, the default, hides the HUD during the scene. */
        public Builder hideHud(boolean hideHud) {
            this.hideHud = hideHud;
            return this;
        }

        /** True, the default, frames the shot with letterbox bars. */
        public Builder letterbox(boolean letterbox) {
            this.letterbox = letterbox;
            return this;
        }

        /** True replays the scene from the start when it ends; false stops. */
        public Builder loop(boolean loop) {
            this.loop = loop;
            return this;
        }

        /** The dimension the cutscene belongs to; null becomes empty. */
        public Builder dimension(String dimension) {
            this.dimension = dimension == null ? "" : dimension;
            return this;
        }

        /** Freezes the scene; fewer than two keyframes raises {@link IllegalStateException}. */
        public Cutscene build() {
            // At least two keyframes are needed for even one segment.
            if (frames.size() < 2) {
                throw new IllegalStateException("a cutscene needs at least two keyframes");
            }
            // The duration is the last keyframe's time, not the span: frames at 500 and 2000 give
            // 2000.
            return new Cutscene(new dev.ixvavex.api.protocol.Cutscene(id, frames,
                    skippable, hideHud, letterbox, loop, dimension), last);
        }
    }
}
