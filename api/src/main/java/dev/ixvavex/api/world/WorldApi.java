package dev.ixvavex.api.world;

import java.util.UUID;

/** In-world rendering: beams, holograms, shapes, entity styles and the world border and fire overrides. */
public interface WorldApi {

    /** Sets a beam. */
    boolean beam(Beam beam);

    /** Sets a hologram. */
    boolean hologram(Hologram hologram);

    /** Sets a shape. */
    boolean shape(Shape shape);

    /** Removes beams by id. */
    boolean removeBeams(String... ids);

    /** Removes holograms by id. */
    boolean removeHolograms(String... ids);

    /** Removes shapes by id. */
    boolean removeShapes(String... ids);

    /** Removes everything drawn. */
    boolean clear();

    /** Sets an entity's override style. */
    boolean style(EntityStyle style);

    /** Clears the styles of the given entities. */
    boolean clearStyles(UUID... entities);

    /** Tints the world border. */
    boolean borderColor(int argb, boolean hideWall);

    /** Restores the border colour. */
    boolean resetBorder();

    /** Tints an entity's fire. */
    boolean fireColor(UUID entity, int argb);

    /** Restores the fire colour for an entity. */
    boolean resetFire(UUID entity);
}
