/*
 * Protocol message listing asset hashes, each written as its own repeated bytes field 1. The
 * constructor copies the list into an unmodifiable one and turns null into an empty list.
 */
package dev.ixvavex.api.protocol;

public final class AssetWant implements Message {
    public final java.util.List<byte[]> hashes;

    public AssetWant(java.util.List<byte[]> hashes) {
        this.hashes = hashes == null ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(new java.util.ArrayList<>(hashes));
    }

    @Override
    public int type() {
        return TehoProtocol.ASSET_WANT;
    }

    @Override
    public void write(WireWriter out) {
        for (byte[] item : hashes) {
            out.bytes(1, item);
        }
    }

    static AssetWant read(WireReader in) {
        java.util.List<byte[]> hashes = new java.util.ArrayList<byte[]>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1:
                    // Each hash is consumed before the MAX_LIST check, which keeps the reader
                    // aligned while extra hashes are dropped.
                    byte[] hashesItem = in.readBytes(1024);
                    if (hashes.size() < TehoProtocol.MAX_LIST) {
                        hashes.add(hashesItem);
                    }
                    break;
                default:
                    in.skip();
                    break;
            }
        }
        return new AssetWant(hashes);
    }

    @Override
    public String toString() {
        // Prints the count only, not the hash bytes.
        return "AssetWant{hashes=" + hashes.size() + "}";
    }
}
