/*
 * Holds one camera waypoint as nine ints and converts it to and from the wire form. write emits
 * numbered fields 1 to 9, and read rebuilds a Keyframe from them. It has no type code of its own,
 * so it travels inside another payload's bytes.
 */
package dev.ixvavex.api.protocol;

/**
 * One waypoint of a camera path: position, rotation, field of view, the time
 * offset {@code atMs} and an {@code ease} tag.
 */
public final class Keyframe {

    /**
     * Position and the three angles go out with sint, while fov, atMs and ease use uint, and read
     * must pair each field number with the same method.
     */
    public final int x;
    public final int y;
    public final int z;
    public final int yaw;
    public final int pitch;
    public final int roll;
    public final int fov;
    public final int atMs;
    public final int ease;

    public Keyframe(int x, int y, int z, int yaw, int pitch, int roll, int fov, int atMs, int ease) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.fov = fov;
        this.atMs = atMs;
        this.ease = ease;
    }

    public void write(WireWriter out) {
        out.sint(1, x);
        out.sint(2, y);
        out.sint(3, z);
        out.sint(4, yaw);
        out.sint(5, pitch);
        out.sint(6, roll);
        out.uint(7, fov);
        out.uint(8, atMs);
        out.uint(9, ease);
    }

    public static Keyframe read(WireReader in) {
        // Every value starts at zero, so a field missing from the input reads back as 0, and a
        // field seen twice keeps its last value.
        int x = 0;
        int y = 0;
        int z = 0;
        int yaw = 0;
        int pitch = 0;
        int roll = 0;
        int fov = 0;
        int atMs = 0;
        int ease = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: x = in.readSint(); break;
                case 2: y = in.readSint(); break;
                case 3: z = in.readSint(); break;
                case 4: yaw = in.readSint(); break;
                case 5: pitch = in.readSint(); break;
                case 6: roll = in.readSint(); break;
                case 7: fov = in.readUint(); break;
                case 8: atMs = in.readUint(); break;
                case 9: ease = in.readUint(); break;
                // Unknown field numbers are skipped rather than rejected, so input with extra
                // fields still decodes.
                default: in.skip(); break;
            }
        }
        return new Keyframe(x, y, z, yaw, pitch, roll, fov, atMs, ease);
    }

    @Override
    public String toString() {
        return "Keyframe{x=" + x + ", y=" + y + ", z=" + z + ", yaw=" + yaw + ", pitch=" + pitch
                + ", roll=" + roll + ", fov=" + fov + ", atMs=" + atMs + ", ease=" + ease + "}";
    }
}
