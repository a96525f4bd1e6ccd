/*
 * Holds a staff action: an action string, a target kind, a target string and x/y/z coordinates,
 * sent as message type STAFF_ACTION. write emits fields 1 to 6 in order, and read rebuilds the
 * object from the same numbers, so the two methods must change together.
 */
package dev.ixvavex.api.protocol;

public final class StaffAction implements Message {
    public final String action;
    public final int targetKind;
    public final String target;
    public final int x;
    public final int y;
    public final int z;

    public StaffAction(String action, int targetKind, String target, int x, int y, int z) {
        this.action = action != null ? action : "";
        this.targetKind = targetKind;
        this.target = target != null ? target : "";
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public int type() { return TehoProtocol.STAFF_ACTION; }

    @Override
    public void write(WireWriter out) {
        out.string(1, action);
        out.uint(2, targetKind);
        out.string(3, target);
        // Coordinates go out through sint and come back through readSint. Changing the encoding on
        // only one side would misread these fields on the other.
        out.sint(4, x);
        out.sint(5, y);
        out.sint(6, z);
    }

    /**
     * Fields missing from the body decode as empty strings and zeros. A repeated field keeps its
     * last value.
     */
    static StaffAction read(WireReader in) {
        String action = "";
        int targetKind = 0;
        String target = "";
        int x = 0;
        int y = 0;
        int z = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: action = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: targetKind = in.readUint(); break;
                case 3: target = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: x = in.readSint(); break;
                case 5: y = in.readSint(); break;
                case 6: z = in.readSint(); break;
                default: in.skip(); break;
            }
        }
        return new StaffAction(action, targetKind, target, x, y, z);
    }

    @Override
    public String toString() {
        return "StaffAction{action=" + action + ", targetKind=" + targetKind + ", target=" + target
            + ", x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
