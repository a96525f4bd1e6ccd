/*
 * Represents messages with no body that differ only by type. It has five shared constants and a
 * private constructor, and read drains any fields before returning the matching constant.
 */
package dev.ixvavex.api.protocol;

public final class Signal implements Message {
    public static final Signal HELLO_REQUEST = new Signal(TehoProtocol.HELLO_REQUEST);
    public static final Signal RESET = new Signal(TehoProtocol.RESET);
    public static final Signal WAYPOINT_CLEAR = new Signal(TehoProtocol.WAYPOINT_CLEAR);
    public static final Signal COOLDOWN_CLEAR = new Signal(TehoProtocol.COOLDOWN_CLEAR);
    public static final Signal SIDEBAR_CLEAR = new Signal(TehoProtocol.SIDEBAR_CLEAR);

    private final int type;

    private Signal(int type) {
        this.type = type;
    }

    @Override public int type() { return type; }

    /**
     * No fields are written, because the type alone carries the meaning.
     */
    @Override public void write(WireWriter out) {
    }

    static Signal read(int type, WireReader in) {
        // Skips every field so the reader is fully consumed even if the sender included data.
        while (in.hasNext()) {
            in.nextField();
            in.skip();
        }
        // The four named types map to their own constants, and any other type value returns
        // WAYPOINT_CLEAR.
        switch (type) {
            case TehoProtocol.HELLO_REQUEST: return HELLO_REQUEST;
            case TehoProtocol.RESET: return RESET;
            case TehoProtocol.COOLDOWN_CLEAR: return COOLDOWN_CLEAR;
            case TehoProtocol.SIDEBAR_CLEAR: return SIDEBAR_CLEAR;
            default: return WAYPOINT_CLEAR;
        }
    }

    @Override public String toString() {
        return "Signal{type=" + type + "}";
    }
}
