package dev.ixvavex.api.protocol;

/** A user interaction, tied to a surface instance and a node. */
public final class UiEvent implements Message {
    public final String id;
    /** The {@link UiNode#id} acted on. */
    public final String node;
    /** How the user acted. */
    public final int action;
    /** Free payload: typed text, a selected option, a slider's value. */
    public final String value;

    /**
     * Null strings become empty, so write never sees null and a null passed here looks the same on
     * the wire as an empty string.
     */
    public UiEvent(String id, String node, int action, String value) {
        this.id = id == null ? "" : id;
        this.node = node == null ? "" : node;
        this.action = action;
        this.value = value == null ? "" : value;
    }

    @Override public int type() { return TehoProtocol.UI_EVENT; }

    @Override public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, node);
        out.uint(3, action);
        out.string(4, value);
    }

    /**
     * Fields absent from the input stay at these defaults; unknown numbers are skipped so newer
     * senders still decode.
     */
    static UiEvent read(WireReader in) {
        String id = ""; String node = ""; int action = 0; String value = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: node = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: action = in.readUint(); break;
                case 4: value = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new UiEvent(id, node, action, value);
    }

    @Override public String toString() {
        return "UiEvent{id=" + id + ", node=" + node + ", action=" + action + ", value=" + value + "}";
    }
}
