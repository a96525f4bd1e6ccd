/*
 * Reports a status as three fields: a sha1 string, a numeric state and an error text. Unlike the
 * other messages here, type() returns a literal instead of a TehoProtocol constant, so changing
 * its code means editing this method. read accepts the fields in any order and skips unknown ones.
 */
package dev.ixvavex.api.protocol;

public final class PackStatus implements Message {
    public final String sha1;
    public final int state;
    public final String error;

    public PackStatus(String sha1, int state, String error) {
        this.sha1 = sha1 == null ? "" : sha1;
        this.state = state;
        // A null error becomes "", so an absent error and an empty one look the same after a round
        // trip.
        this.error = error == null ? "" : error;
    }

    @Override
    public int type() {
        return 289;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, sha1);
        out.uint(2, state);
        out.string(3, error);
    }

    static PackStatus read(WireReader in) {
        String sha1 = "", error = "";
        int state = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> sha1 = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> state = in.readUint();
                case 3 -> error = in.readString(TehoProtocol.MAX_STRING);
                default -> in.skip();
            }
        }
        return new PackStatus(sha1, state, error);
    }

    @Override
    public String toString() {
        return "PackStatus{sha1=" + sha1 + ", state=" + state + ", error=" + error + '}';
    }
}
