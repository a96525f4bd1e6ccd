/*
 * Describes a statue: an id, a player, a name, integer position and yaw, pose and scale, plus
 * dimension, label and emote strings, sent under message type STATUE_SET. write emits the twelve
 * fields as numbers 1 to 12, and read maps the same numbers back, so both methods must change
 * together. The constructor replaces null strings with empty ones, and read also builds through
 * the constructor.
 */
package dev.ixvavex.api.protocol;

public final class Statue implements Message {
    public final String id;
    public final String player;
    public final String name;
    public final int x;
    public final int y;
    public final int z;
    public final int yaw;
    public final int pose;
    public final int scale;
    public final String dimension;
    public final String label;
    public final String emote;

    public Statue(String id, String player, String name, int x, int y, int z, int yaw, int pose, int scale, String dimension, String label, String emote) {
        this.id = id != null ? id : "";
        this.player = player != null ? player : "";
        this.name = name != null ? name : "";
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pose = pose;
        this.scale = scale;
        this.dimension = dimension != null ? dimension : "";
        this.label = label != null ? label : "";
        this.emote = emote != null ? emote : "";
    }

    @Override public int type() { return TehoProtocol.STATUE_SET; }

    @Override
    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, player);
        out.string(3, name);
        // x, y, z and yaw use the sint/readSint pair, while pose and scale use uint/readUint. Each
        // field must use the same encoding on both sides.
        out.sint(4, x);
        out.sint(5, y);
        out.sint(6, z);
        out.sint(7, yaw);
        out.uint(8, pose);
        out.uint(9, scale);
        out.string(10, dimension);
        out.string(11, label);
        out.string(12, emote);
    }

    /**
     * Any field that is not present keeps its initial value here: empty strings and zeros. So a
     * body holding only field 1 yields a statue with just an id set.
     */
    static Statue read(WireReader in) {
        String id = "";
        String player = "";
        String name = "";
        int x = 0;
        int y = 0;
        int z = 0;
        int yaw = 0;
        int pose = 0;
        int scale = 0;
        String dimension = "";
        String label = "";
        String emote = "";
        // Each string goes through readString(TehoProtocol.MAX_STRING). Unknown field numbers are skipped, so a body
        // with extra fields still decodes.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: name = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: x = in.readSint(); break;
                case 5: y = in.readSint(); break;
                case 6: z = in.readSint(); break;
                case 7: yaw = in.readSint(); break;
                case 8: pose = in.readUint(); break;
                case 9: scale = in.readUint(); break;
                case 10: dimension = in.readString(TehoProtocol.MAX_STRING); break;
                case 11: label = in.readString(TehoProtocol.MAX_STRING); break;
                case 12: emote = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip(); break;
            }
        }
        return new Statue(id, player, name, x, y, z, yaw, pose, scale, dimension, label, emote);
    }

    @Override
    public String toString() {
        // Every field is listed by name in declaration order, which helps when comparing a decoded
        // statue with the one that was written.
        return "Statue{id=" + id + ", player=" + player + ", name=" + name
            + ", x=" + x + ", y=" + y + ", z=" + z + ", yaw=" + yaw
            + ", pose=" + pose + ", scale=" + scale + ", dimension=" + dimension
            + ", label=" + label + ", emote=" + emote + "}";
    }
}
