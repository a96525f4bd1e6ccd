/*
 * Describes a sound request with thirteen fields. They are an id, an optional raw asset, a sound
 * string, integer x, y and z, an entity string, and the flags and numbers positional, volume,
 * pitch, loop, fadeInMs and music. write emits them as fields 1 to 13 in declaration order. read
 * maps each number back and leaves absent ones at "", 0, false or an empty array.
 */
package dev.ixvavex.api.protocol;

public final class PlaySound implements Message {
    public final String id;
    public final byte[] asset;
    public final String sound;
    public final int x, y, z;
    public final String entity;
    public final boolean positional;
    public final int volume;
    public final int pitch;
    public final boolean loop;
    public final int fadeInMs;
    public final boolean music;

    public PlaySound(String id, byte[] asset, String sound, int x, int y, int z, String entity,
            boolean positional, int volume, int pitch, boolean loop, int fadeInMs, boolean music) {
        this.id = id == null ? "" : id;
        // A null asset becomes an empty array, so write and toString can use the array and its
        // length without null checks; a non-null array is stored as passed.
        this.asset = asset == null ? new byte[0] : asset;
        this.sound = sound == null ? "" : sound;
        this.x = x;
        this.y = y;
        this.z = z;
        this.entity = entity == null ? "" : entity;
        this.positional = positional;
        this.volume = volume;
        this.pitch = pitch;
        this.loop = loop;
        this.fadeInMs = fadeInMs;
        this.music = music;
    }

    @Override
    public int type() {
        return TehoProtocol.PLAY_SOUND;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, id);
        out.bytes(2, asset);
        out.string(3, sound);
        // Coordinates use the signed writer, so negative positions such as x = -120 can be sent.
        out.sint(4, x);
        out.sint(5, y);
        out.sint(6, z);
        out.string(7, entity);
        out.bool(8, positional);
        out.uint(9, volume);
        out.uint(10, pitch);
        out.bool(11, loop);
        out.uint(12, fadeInMs);
        out.bool(13, music);
    }

    static PlaySound read(WireReader in) {
        String id = "", sound = "", entity = "";
        byte[] asset = new byte[0];
        int x = 0, y = 0, z = 0, volume = 0, pitch = 0, fadeInMs = 0;
        boolean positional = false, loop = false, music = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> id = in.readString(TehoProtocol.MAX_STRING);
                // The asset is read up to a fixed byte limit, and a second field 2 replaces the
                // first array instead of appending to it.
                case 2 -> asset = in.readBytes(4194304);
                case 3 -> sound = in.readString(TehoProtocol.MAX_STRING);
                case 4 -> x = in.readSint();
                case 5 -> y = in.readSint();
                case 6 -> z = in.readSint();
                case 7 -> entity = in.readString(TehoProtocol.MAX_STRING);
                case 8 -> positional = in.readBool();
                case 9 -> volume = in.readUint();
                case 10 -> pitch = in.readUint();
                case 11 -> loop = in.readBool();
                case 12 -> fadeInMs = in.readUint();
                case 13 -> music = in.readBool();
                // Unknown field numbers are skipped, so the thirteen known fields can arrive
                // alongside others.
                default -> in.skip();
            }
        }
        return new PlaySound(id, asset, sound, x, y, z, entity, positional, volume, pitch,
                loop, fadeInMs, music);
    }

    @Override
    public String toString() {
        // Only the asset length is printed, for example asset=2048B, so the output stays short
        // whatever the asset holds.
        return "PlaySound{id=" + id + ", asset=" + asset.length + "B, sound=" + sound
                + ", x=" + x + ", y=" + y + ", z=" + z + ", entity=" + entity
                + ", positional=" + positional + ", volume=" + volume + ", pitch=" + pitch
                + ", loop=" + loop + ", fadeInMs=" + fadeInMs + ", music=" + music + '}';
    }
}
