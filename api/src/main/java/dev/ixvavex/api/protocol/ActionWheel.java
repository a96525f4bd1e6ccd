/*
 * Protocol message carrying an ordered list of wheel actions and a title. Each action is encoded
 * as a nested message inside repeated bytes field 1, and the title is string field 2.
 */
package dev.ixvavex.api.protocol;

public final class ActionWheel implements Message {
    public final java.util.List<WheelAction> actions;

    public final String title;

    public ActionWheel(java.util.List<WheelAction> actions, String title) {
        this.actions = actions == null ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(new java.util.ArrayList<>(actions));
        this.title = title == null ? "" : title;
    }

    @Override
    public int type() {
        return TehoProtocol.ACTION_WHEEL;
    }

    @Override
    public void write(WireWriter out) {
        for (WheelAction item : actions) {
            // Each action is serialized into its own writer so the whole action travels as a
            // single bytes value.
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(1, nested.toByteArray());
        }
        out.string(2, title);
    }

    static ActionWheel read(WireReader in) {
        java.util.List<WheelAction> actions = new java.util.ArrayList<WheelAction>();
        String title = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    // The bytes are read before the size check, so the reader always moves past
                    // the field. Actions beyond MAX_LIST are consumed and discarded without being
                    // parsed.
                    byte[] actionsItem = in.readBytes(4194304);
                    if (actions.size() < TehoProtocol.MAX_LIST) {
                        actions.add(WheelAction.read(new WireReader(actionsItem)));
                    }
                    break;
                case 2:
                    title = in.readString(TehoProtocol.MAX_STRING);
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new ActionWheel(actions, title);
    }

    @Override
    public String toString() {
        return "ActionWheel{actions=" + actions + ", title=" + title + "}";
    }
}
