package dev.ixvavex.api.world;

import dev.ixvavex.api.Units;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/** A single entity's override style. */
public final class EntityStyle {

    /** A part of an entity's model a style may hide. */
    public enum Part {
        HEAD,
        BODY,
        ARMS,
        LEGS,
        ARMOR,
        HELD_ITEMS,
        CAPE,
        COSMETICS
    }

    private final dev.ixvavex.api.protocol.EntityStyle wire;

    private EntityStyle(final dev.ixvavex.api.protocol.EntityStyle wire) {
        this.wire = wire;
    }

    /** A style applied to one entity. */
    public static Builder of(final UUID entity) {
        // Rejected here because build() calls entity.toString() and would otherwise fail later.
        if (entity == null) {
            throw new IllegalArgumentException("entity is required");
        }
        return new Builder(entity);
    }

    /** The wire form. */
    public dev.ixvavex.api.protocol.EntityStyle wire() {
        return this.wire;
    }

    /** Builds a {@link EntityStyle}; every unset field takes a default. */
    public static final class Builder {
        private final UUID entity;
        private int glow;
        private String name = "";
        /**
         * Default 100 is in Units.percent terms; the 10..400 clamp in scale() applies after that
         * conversion.
         */
        private int scale = 100;
        private boolean rainbow;
        private boolean hideName;
        /**
         * EnumSet ignores repeated parts and iterates in declaration order, so the hide list
         * follows HEAD..COSMETICS whatever the call order.
         */
        private final Set<Part> hidden = EnumSet.noneOf(Part.class);
        private int ttlMs;

        private Builder(final UUID entity) {
            this.entity = entity;
        }

        /** A glow tint as 0xAARRGGBB. */
        public Builder glow(final int argb) {
            this.glow = Units.argb(argb);
            return this;
        }

        /** A custom name for the entity. */
        public Builder name(final String name) {
            this.name = name == null ? "" : name;
            return this;
        }

        /** Whether the entity's name tag is hidden. */
        public Builder hideName(final boolean hide) {
            this.hideName = hide;
            return this;
        }

        /** Body scale as a percentage of normal size, clamped to 10..400. */
        public Builder scale(final double scale) {
            this.scale = Math.max(10, Math.min(400, Units.percent(scale)));
            return this;
        }

        /** Whether the entity's tint cycles through the spectrum. */
        public Builder rainbow(final boolean rainbow) {
            this.rainbow = rainbow;
            return this;
        }

        /** Parts of the model to leave out of rendering. */
        public Builder hide(final Part... parts) {
            // Parts only accumulate; no call removes a hidden part. A null array or a null element
            // throws NullPointerException.
            for (final Part part : parts) {
                this.hidden.add(part);
            }
            return this;
        }

        /** Milliseconds until the style expires. */
        public Builder ttl(final long millis) {
            this.ttlMs = Units.millis(millis);
            return this;
        }

        /** Finalizes the builder into a {@link EntityStyle}. */
        public EntityStyle build() {
            // A fresh list per build, so later hide() calls do not change styles already built.
            final List<String> hide = new ArrayList<>();
            for (final Part part : this.hidden) {
                // Locale.ROOT keeps the result independent of the default locale, e.g. HELD_ITEMS
                // becomes "held_items".
                hide.add(part.name().toLowerCase(Locale.ROOT));
            }
            return new EntityStyle(new dev.ixvavex.api.protocol.EntityStyle(
                    this.entity.toString(), this.glow, this.name, this.scale,
                    this.rainbow, hide, this.ttlMs, this.hideName));
        }
    }
}
