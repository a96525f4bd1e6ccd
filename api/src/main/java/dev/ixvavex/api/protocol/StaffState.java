/*
 * Reports one tool name and whether it is active, as message type STAFF_STATE with fields 1 and 2.
 * read restores both, keeps empty string and false for any absent field, and skips unknown ones.
 */
package dev.ixvavex.api.protocol;

public final class StaffState implements Message {
    public final String tool;
    public final boolean active;

    public StaffState(String tool, boolean active) {
        this.tool = tool != null ? tool : "";
        this.active = active;
    }

    @Override public int type() { return TehoProtocol.STAFF_STATE; }

    @Override
    public void write(WireWriter out) {
        out.string(1, tool);
        out.bool(2, active);
    }

    /**
     * If a field repeats, it ends with its last value.
     */
    static StaffState read(WireReader in) {
        String tool = "";
        boolean active = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: tool = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: active = in.readBool(); break;
                default: in.skip(); break;
            }
        }
        return new StaffState(tool, active);
    }

    @Override
    public String toString() {
        return "StaffState{tool=" + tool + ", active=" + active + "}";
    }
}
