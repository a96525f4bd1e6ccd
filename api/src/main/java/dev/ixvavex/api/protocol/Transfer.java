package dev.ixvavex.api.protocol;

/**
 * Hands the client off to another server at {@code host:port}, optionally carrying an auth
 * {@code token}. {@code title}/{@code reason} describe the transfer to the user.
 */
public final class Transfer implements Message {
    public final String host;
    public final int port;
    /** Optional auth token. */
    public final String token;
    /** Title shown during the transfer; may be empty. */
    public final String title;
    /** Reason / subtitle shown during the transfer; may be empty. */
    public final String reason;

    public Transfer(String host, int port, String token, String title, String reason) {
        this.host = host == null ? "" : host;
        this.port = port;
        this.token = token == null ? "" : token;
        this.title = title == null ? "" : title;
        this.reason = reason == null ? "" : reason;
    }

    @Override public int type() { return TehoProtocol.TRANSFER; }

    @Override public void write(WireWriter out) {
        out.string(1, host);
        // port is unsigned on the wire and reads back as 0 when the field is absent.
        out.uint(2, port);
        out.string(3, token);
        out.string(4, title);
        out.string(5, reason);
    }

    /**
     * Absent fields read as empty strings, and every string here is read with the same 1024 limit;
     * unknown fields are skipped.
     */
    static Transfer read(WireReader in) {
        String host = ""; int port = 0; String token = ""; String title = ""; String reason = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: host = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: port = in.readUint(); break;
                case 3: token = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: title = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: reason = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new Transfer(host, port, token, title, reason);
    }

    /**
     * An empty token prints as empty and any other token as ***, so logs show whether a token was
     * sent but never its value.
     */
    @Override public String toString() {
        // The auth token is masked so it never ends up in logs.
        return "Transfer{host=" + host + ", port=" + port + ", token=" + (token.isEmpty() ? "" : "***")
            + ", title=" + title + ", reason=" + reason + "}";
    }
}
