/*
 * Holds one label, url and kind triple. It does not implement Message; ServerLinks writes each one
 * into its own nested byte block and decodes it from one.
 */
package dev.ixvavex.api.protocol;

public final class ServerLink {
    public final String label;
    public final String url;
    public final String kind;

    public ServerLink(String label, String url, String kind) {
        this.label = label == null ? "" : label;
        this.url = url == null ? "" : url;
        this.kind = kind == null ? "" : kind;
    }

    public void write(WireWriter out) {
        out.string(1, label);
        out.string(2, url);
        out.string(3, kind);
    }

    /**
     * Reads until the given reader is exhausted, so the caller must pass a reader over just this
     * item's bytes, as ServerLinks does.
     */
    public static ServerLink read(WireReader in) {
        String label = "";
        String url = "";
        String kind = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: label = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: url = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: kind = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new ServerLink(label, url, kind);
    }

    @Override public String toString() {
        return "ServerLink{label=" + label + ", url=" + url + ", kind=" + kind + "}";
    }
}
