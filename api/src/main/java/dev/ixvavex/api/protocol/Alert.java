/*
 * Carries one alert: an id, a severity, a title and body, a player name, three integer coordinates
 * with a dimension string, and ttlMs. write emits the ten values under field numbers 1 to 10
 * through WireWriter, and the package-private read rebuilds an Alert from a WireReader by matching
 * those same numbers. The two methods must change together, since a renumbered field on one side
 * makes the value land in the wrong field or be skipped as unknown. type returns
 * TehoProtocol.ALERT as this message's type code.
 */
package dev.ixvavex.api.protocol;

public final class Alert implements Message {
    public final String id;

    public final int severity;

    public final String title;

    public final String body;

    public final String player;

    public final int x;

    public final int y;

    public final int z;

    public final String dimension;

    public final int ttlMs;

    /**
     * Null strings are stored as "" so write never meets a null.
     */
    public Alert(String id, int severity, String title, String body, String player, int x, int y, int z, String dimension, int ttlMs) {
        this.id = id == null ? "" : id;
        this.severity = severity;
        this.title = title == null ? "" : title;
        this.body = body == null ? "" : body;
        this.player = player == null ? "" : player;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension == null ? "" : dimension;
        this.ttlMs = ttlMs;
    }

    @Override
    public int type() {
        return TehoProtocol.ALERT;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, id);
        out.uint(2, severity);
        out.string(3, title);
        out.string(4, body);
        out.string(5, player);
        // Coordinates use sint because they can be negative. Severity and ttlMs use uint.
        out.sint(6, x);
        out.sint(7, y);
        out.sint(8, z);
        out.string(9, dimension);
        out.uint(10, ttlMs);
    }

    static Alert read(WireReader in) {
        // These start values are what an absent field leaves behind: "" for strings and 0 for
        // numbers. That matches what the constructor makes of nulls, so an Alert with empty
        // strings comes back unchanged after a round trip.
        String id = "";
        int severity = 0;
        String title = "";
        String body = "";
        String player = "";
        int x = 0;
        int y = 0;
        int z = 0;
        String dimension = "";
        int ttlMs = 0;
        // Fields may arrive in any order, and a repeated field keeps its last value. Absent fields
        // stay 0 or "", and unknown field numbers are skipped.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    // Every string here is read with a 1024 limit.
                    id = in.readString(TehoProtocol.MAX_STRING);
                    break;
                // Each value must be read with the method matching how write encoded it: readUint
                // for severity and ttlMs, readSint for coordinates, readString for text.
                case 2:
                    severity = in.readUint();
                    break;
                case 3:
                    title = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 4:
                    body = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 5:
                    player = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 6:
                    x = in.readSint();
                    break;
                case 7:
                    y = in.readSint();
                    break;
                case 8:
                    z = in.readSint();
                    break;
                case 9:
                    dimension = in.readString(TehoProtocol.MAX_STRING);
                    break;
                case 10:
                    ttlMs = in.readUint();
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        // Going through the constructor keeps the null-to-"" rule in one place, and read itself
        // never yields a null.
        return new Alert(id, severity, title, body, player, x, y, z, dimension, ttlMs);
    }

    /**
     * Prints every field as is, including the full body text.
     */
    @Override
    public String toString() {
        return "Alert{id=" + id + ", severity=" + severity + ", title=" + title + ", body=" + body + ", player=" + player + ", x=" + x + ", y=" + y + ", z=" + z + ", dimension=" + dimension + ", ttlMs=" + ttlMs + "}";
    }
}
