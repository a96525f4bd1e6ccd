package dev.ixvavex.api.protocol;

public final class Signal implements Message {
    /**
     * One shared instance per type. The constructor is private, so read hands back these and no
     * other Signal exists.
     */
    public static final Signal HELLO_REQUEST = new Signal(3);
    public static final Signal RESET = new Signal(4);
    public static final Signal WAYPOINT_CLEAR = new Signal(34);
    public static final Signal COOLDOWN_CLEAR = new Signal(81);
    public static final Signal SIDEBAR_CLEAR = new Signal(85);

    private final int type;

    private Signal(int type) {
        this.type = type;
    }

    @Override public int type() { return type; }

    @Override public void write(WireWriter out) {
    }

    /**
     * Any fields are skipped. Only 3, 4, 81 and 85 match a case, so every other type, 34 included,
     * yields WAYPOINT_CLEAR.
     */
    static Signal read(int type, WireReader in) {
        while (in.hasNext()) {
            in.nextField();
            in.skip();
        }
        switch (type) {
            case 3: return HELLO_REQUEST;
            case 4: return RESET;
            case 81: return COOLDOWN_CLEAR;
            case 85: return SIDEBAR_CLEAR;
            default: return WAYPOINT_CLEAR;
        }
    }

    @Override public String toString() {
        return "Signal{type=" + type + "}";
    }
}
