/*
 * Carries resource-pack details as six tagged fields. write emits url, sha1, size, required,
 * prompt and id under tags 1 to 6. read takes tags in any order, stores each in its local
 * variable, and builds the message through the constructor. type supplies the PACK_HINT constant
 * that identifies these bytes.
 */
package dev.ixvavex.api.protocol;

/**
 * Announces a resource pack. The constructor turns null strings into "".
 */
public final class PackHint implements Message {
    public final String url;
    public final String sha1;
    public final int size;
    public final boolean required;
    public final String prompt;
    public final String id;

    public PackHint(String url, String sha1, int size, boolean required, String prompt, String id) {
        this.url = url == null ? "" : url;
        this.sha1 = sha1 == null ? "" : sha1;
        this.size = size;
        this.required = required;
        this.prompt = prompt == null ? "" : prompt;
        this.id = id == null ? "" : id;
    }

    @Override
    public int type() {
        return TehoProtocol.PACK_HINT;
    }

    @Override
    public void write(WireWriter out) {
        out.string(1, url);
        out.string(2, sha1);
        // size is an int, so it can express at most 2147483647.
        out.uint(3, size);
        out.bool(4, required);
        out.string(5, prompt);
        out.string(6, id);
    }

    /**
     * Every string, url and sha1 included, is read with a limit of 1024. Unknown tags are skipped.
     */
    static PackHint read(WireReader in) {
        // Missing tags keep these defaults, so a hint that carries only url decodes with size 0
        // and required false.
        String url = "", sha1 = "", prompt = "", id = "";
        int size = 0;
        boolean required = false;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> url = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> sha1 = in.readString(TehoProtocol.MAX_STRING);
                // size is read with readUint, the counterpart of the uint used in write. If tag 3
                // appears twice, the later value overwrites the earlier one.
                case 3 -> size = in.readUint();
                case 4 -> required = in.readBool();
                case 5 -> prompt = in.readString(TehoProtocol.MAX_STRING);
                case 6 -> id = in.readString(TehoProtocol.MAX_STRING);
                default -> in.skip();
            }
        }
        return new PackHint(url, sha1, size, required, prompt, id);
    }

    @Override
    public String toString() {
        return "PackHint{url=" + url + ", sha1=" + sha1 + ", size=" + size
                + ", required=" + required + ", prompt=" + prompt + ", id=" + id + '}';
    }
}
