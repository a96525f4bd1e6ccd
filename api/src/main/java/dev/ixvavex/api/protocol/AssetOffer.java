/*
 * Announces one asset by its hash, with an int kind and a size, as three numbered fields. write
 * and read share field numbers 1 to 3. read leaves an empty hash and zeros for any field that is
 * absent.
 */
package dev.ixvavex.api.protocol;

public final class AssetOffer implements Message {
    public final byte[] hash;

    public final int kind;

    public final int size;

    public AssetOffer(byte[] hash, int kind, int size) {
        // The hash array is stored without copying, and null becomes an empty array.
        this.hash = hash == null ? new byte[0] : hash;
        this.kind = kind;
        this.size = size;
    }

    @Override
    public int type() {
        return TehoProtocol.ASSET_OFFER;
    }

    @Override
    public void write(WireWriter out) {
        out.bytes(1, hash);
        out.uint(2, kind);
        out.uint(3, size);
    }

    static AssetOffer read(WireReader in) {
        byte[] hash = new byte[0];
        int kind = 0;
        int size = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    // The hash limit here is 4194304 bytes, far above the 1024-byte limit
                    // AssetWant uses per hash.
                    hash = in.readBytes(4194304);
                    break;
                case 2:
                    kind = in.readUint();
                    break;
                // size is taken as sent. Nothing here checks it against the hash or any data
                // length.
                case 3:
                    size = in.readUint();
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new AssetOffer(hash, kind, size);
    }

    /**
     * Shows only the hash length in bytes, not its contents.
     */
    @Override
    public String toString() {
        return "AssetOffer{hash=" + hash.length + "B, kind=" + kind + ", size=" + size + "}";
    }
}
