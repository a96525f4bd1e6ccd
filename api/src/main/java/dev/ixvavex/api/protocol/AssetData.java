/*
 * Protocol message pairing an asset hash and kind code with the asset's raw bytes, in fields 1, 2
 * and 3. The constructor turns null arrays into empty ones and stores the arrays as given, without
 * copying them.
 */
package dev.ixvavex.api.protocol;

public final class AssetData implements Message {
    public final byte[] hash;

    public final int kind;

    public final byte[] data;

    public AssetData(byte[] hash, int kind, byte[] data) {
        this.hash = hash == null ? new byte[0] : hash;
        this.kind = kind;
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public int type() {
        return TehoProtocol.ASSET_DATA;
    }

    @Override
    public void write(WireWriter out) {
        out.bytes(1, hash);
        out.uint(2, kind);
        out.bytes(3, data);
    }

    static AssetData read(WireReader in) {
        byte[] hash = new byte[0];
        int kind = 0;
        byte[] data = new byte[0];
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    // Both byte fields are read with the same fixed bound argument, and an absent
                    // field stays an empty array.
                    hash = in.readBytes(4194304);
                    break;
                case 2:
                    kind = in.readUint();
                    break;
                case 3:
                    data = in.readBytes(4194304);
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new AssetData(hash, kind, data);
    }

    @Override
    public String toString() {
        // Only the array lengths are printed, so log lines stay short however large the data is.
        return "AssetData{hash=" + hash.length + "B, kind=" + kind + ", data=" + data.length + "B}";
    }
}
