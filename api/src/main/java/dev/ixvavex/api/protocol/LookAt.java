/*
 * Encodes a camera look-at order as six fields: target coordinates with sint, an entity string,
 * and durationMs and holdMs with uint. write passes all six fields to the writer, with a null
 * entity already mapped to "" by the constructor. read starts from zeros and "", keeps the last
 * value of repeated fields and skips unknown ones.
 */
package dev.ixvavex.api.protocol;

/**
 * Turns the camera toward a world position or an entity over {@code durationMs},
 * then holds it there for {@code holdMs}.
 */
public final class LookAt implements Message {

    public final int x;
    public final int y;
    public final int z;
    public final String entity;
    public final int durationMs;
    public final int holdMs;

    public LookAt(int x, int y, int z, String entity, int durationMs, int holdMs) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.entity = entity == null ? "" : entity;
        this.durationMs = durationMs;
        this.holdMs = holdMs;
    }

    @Override
    public int type() {
        return TehoProtocol.LOOK_AT;
    }

    @Override
    public void write(WireWriter out) {
        out.sint(1, x);
        out.sint(2, y);
        out.sint(3, z);
        out.string(4, entity);
        out.uint(5, durationMs);
        out.uint(6, holdMs);
    }

    static LookAt read(WireReader in) {
        int x = 0;
        int y = 0;
        int z = 0;
        String entity = "";
        // Both timings default to 0 when absent, so a message carrying only a target reads as a
        // turn over 0 ms with no hold.
        int durationMs = 0;
        int holdMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: x = in.readSint(); break;
                case 2: y = in.readSint(); break;
                case 3: z = in.readSint(); break;
                case 4: entity = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: durationMs = in.readUint(); break;
                case 6: holdMs = in.readUint(); break;
                default: in.skip(); break;
            }
        }
        return new LookAt(x, y, z, entity, durationMs, holdMs);
    }

    @Override
    public String toString() {
        return "LookAt{x=" + x + ", y=" + y + ", z=" + z + ", entity=" + entity
                + ", durationMs=" + durationMs + ", holdMs=" + holdMs + "}";
    }
}
