/*
 * Protocol message naming ids to remove, with one repeated string field 1 per id. The constructor
 * copies the list into an unmodifiable one and treats null as an empty list.
 */
package dev.ixvavex.api.protocol;

public final class BarRemove implements Message {
    public final java.util.List<String> ids;

    public BarRemove(java.util.List<String> ids) {
        this.ids = ids == null ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(new java.util.ArrayList<>(ids));
    }

    @Override
    public int type() {
        return TehoProtocol.BAR_REMOVE;
    }

    @Override
    public void write(WireWriter out) {
        for (String item : ids) {
            out.string(1, item);
        }
    }

    static BarRemove read(WireReader in) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    // Strings are read before the MAX_LIST check, so ids past the limit are
                    // consumed and dropped rather than left in the stream.
                    String idsItem = in.readString(TehoProtocol.MAX_STRING);
                    if (ids.size() < TehoProtocol.MAX_LIST) {
                        ids.add(idsItem);
                    }
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new BarRemove(ids);
    }

    @Override
    public String toString() {
        return "BarRemove{ids=" + ids + "}";
    }
}
