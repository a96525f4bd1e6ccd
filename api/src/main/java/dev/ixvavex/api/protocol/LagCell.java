/*
 * Holds one scored chunk of a LagMap and encodes it as four fields: chunk coordinates as signed
 * ints, score as a uint and label as a string. read starts from zeros and an empty label, keeps
 * the last value of a repeated field and skips unknown numbers.
 */
package dev.ixvavex.api.protocol;

public final class LagCell {

    public final int chunkX;
    public final int chunkZ;
    public final int score;
    public final String label;

    public LagCell(int chunkX, int chunkZ, int score, String label) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.score = score;
        // A null label becomes "", so write always has a string to emit.
        this.label = label == null ? "" : label;
    }

    public void write(WireWriter out) {
        out.sint(1, chunkX);
        out.sint(2, chunkZ);
        out.uint(3, score);
        out.string(4, label);
    }

    public static LagCell read(WireReader in) {
        int chunkX = 0;
        int chunkZ = 0;
        int score = 0;
        String label = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: chunkX = in.readSint(); break;
                case 2: chunkZ = in.readSint(); break;
                case 3: score = in.readUint(); break;
                case 4: label = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip(); break;
            }
        }
        return new LagCell(chunkX, chunkZ, score, label);
    }

    @Override
    public String toString() {
        return "LagCell{chunkX=" + chunkX + ", chunkZ=" + chunkZ
                + ", score=" + score + ", label=" + label + "}";
    }
}
