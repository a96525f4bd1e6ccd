/*
 * Keeps a copy of every piece of world content sent to a player, such as beams, holograms, shapes,
 * entity styles, fire colours and the border style, so that reapply can replay it all. Each setter
 * records the element under its id, subject to a per-kind cap, and sends it on the world:1
 * channel. Each remover drops it from the record and sends the matching removal. All state is
 * guarded by this object's monitor. Hologram clicks from the client are forwarded to the core
 * listeners only for holograms recorded here as clickable.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.Units;
import dev.ixvavex.api.protocol.BorderStyle;
import dev.ixvavex.api.protocol.EntityStyleClear;
import dev.ixvavex.api.protocol.Event;
import dev.ixvavex.api.protocol.FireColor;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.WorldRemove;
import dev.ixvavex.api.world.Beam;
import dev.ixvavex.api.world.EntityStyle;
import dev.ixvavex.api.world.Hologram;
import dev.ixvavex.api.world.Shape;
import dev.ixvavex.api.world.WorldApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The real {@link WorldApi}, keeping the world content it has sent for replay. */
final class WorldPart extends Part implements WorldApi {

    /** At most 256 of each world element per player. */
    static final int MAX_EACH = 256;

    private final Map<String, Beam> beams = new LinkedHashMap<>();
    private final Map<String, Hologram> holograms = new LinkedHashMap<>();
    private final Map<String, Shape> shapes = new LinkedHashMap<>();
    private final Map<String, EntityStyle> styles = new LinkedHashMap<>();
    private final Map<String, FireColor> fires = new LinkedHashMap<>();
    private BorderStyle border;

    WorldPart(TehoSession session) { super(session); }

    /**
     * The cap counts distinct ids, so replacing an existing id always works. With 256 beams
     * stored, a 257th new id throws before anything is sent.
     */
    private static <T> void put(Map<String, T> map, String id, T value, String what) {
        if (!map.containsKey(id) && map.size() >= MAX_EACH) {
            throw new IllegalStateException("At most " + MAX_EACH + " " + what + " per player");
        }
        map.put(id, value);
    }

    @Override
    public synchronized boolean beam(Beam beam) {
        put(beams, beam.id(), beam, "beams");
        return send("world:1", beam.wire());
    }

    @Override
    public synchronized boolean hologram(Hologram hologram) {
        put(holograms, hologram.id(), hologram, "holograms");
        return send("world:1", hologram.wire(), hologram.image());
    }

    @Override
    public synchronized boolean shape(Shape shape) {
        put(shapes, shape.id(), shape, "shapes");
        return send("world:1", shape.wire());
    }

    @Override
    public synchronized boolean removeBeams(String... ids) { return remove(beams, 1, ids); }

    @Override
    public synchronized boolean removeHolograms(String... ids) { return remove(holograms, 2, ids); }

    @Override
    public synchronized boolean removeShapes(String... ids) { return remove(shapes, 3, ids); }

    /**
     * With no ids, the map is emptied and an empty id list is sent. The numeric kind passed by
     * each caller tells the WorldRemove message which element type it applies to.
     */
    private boolean remove(Map<String, ?> map, int kind, String... ids) {
        if (ids.length == 0) map.clear();
        else for (String id : ids) map.remove(id);
        return send("world:1", new WorldRemove(kind, Arrays.asList(ids)));
    }

    @Override
    public synchronized boolean clear() {
        beams.clear();
        holograms.clear();
        shapes.clear();
        // Empties only beams, holograms and shapes. Entity styles, fire colours and the border
        // stay recorded.
        return send("world:1", new WorldRemove(0, new ArrayList<>()));
    }

    @Override
    public synchronized boolean style(EntityStyle style) {
        // Styles are keyed by their entity id, so a second style for the same entity replaces the
        // first.
        put(styles, style.wire().entity, style, "entity styles");
        return send("world:1", style.wire());
    }

    @Override
    public synchronized boolean clearStyles(UUID... entities) {
        List<String> ids = new ArrayList<>();
        for (UUID entity : entities) {
            ids.add(entity.toString());
            styles.remove(entity.toString());
        }
        // Calling with no entities drops every stored style and sends an empty id list.
        if (entities.length == 0) styles.clear();
        return send("world:1", new EntityStyleClear(ids));
    }

    @Override
    public synchronized boolean borderColor(int argb, boolean hideWall) {
        border = new BorderStyle(argb, hideWall, false);
        return send("world:1", border);
    }

    @Override
    public synchronized boolean resetBorder() {
        border = null;
        // Once the stored border is dropped, reapply sends no border. The reset message itself is
        // sent here with its last flag set.
        return send("world:1", new BorderStyle(0, false, true));
    }

    @Override
    public synchronized boolean fireColor(UUID entity, int argb) {
        // A null entity is recorded under the empty id and takes up one of the 256 slots like any
        // other entity.
        String id = entity == null ? "" : entity.toString();
        FireColor fire = new FireColor(id, Units.argb(argb), false);
        put(fires, id, fire, "fire colours");
        return send("world:1", fire);
    }

    @Override
    public synchronized boolean resetFire(UUID entity) {
        String id = entity == null ? "" : entity.toString();
        // A reset with a null entity drops every stored fire colour. Otherwise only that entity's
        // colour is dropped.
        if (id.isEmpty()) fires.clear();
        else fires.remove(id);
        return send("world:1", new FireColor(id, 0, true));
    }

    @Override
    synchronized void reapply() {
        // Replay goes in a fixed order: beams, holograms, shapes, styles, fires, then the border
        // if one is set.
        for (Beam beam : beams.values()) send("world:1", beam.wire());
        for (Hologram hologram : holograms.values()) send("world:1", hologram.wire(), hologram.image());
        for (Shape shape : shapes.values()) send("world:1", shape.wire());
        for (EntityStyle style : styles.values()) send("world:1", style.wire());
        for (FireColor fire : fires.values()) send("world:1", fire);
        if (border != null) send("world:1", border);
    }

    @Override
    boolean receive(Message message) {
        if (message instanceof Event && "hologram.click".equals(((Event) message).kind)) {
            String id = ((Event) message).target;
            boolean known;
            synchronized (this) {
                Hologram hologram = holograms.get(id);
                // Clicks on unknown or non-clickable holograms are swallowed but still count as
                // handled. The listeners run after the lock is released.
                known = hologram != null && hologram.wire().clickable;
            }
            if (known) core().fire(listener -> listener.onHologramClick(session, id));
            return true;
        }
        return false;
    }

    @Override
    synchronized void reset() {
        beams.clear();
        holograms.clear();
        shapes.clear();
        styles.clear();
        fires.clear();
        border = null;
    }
}
