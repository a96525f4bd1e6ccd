/*
 * Describes a limit on one setting identified by module and key: a signed min and max, a bounded
 * flag and a pinned text. SettingCaps sends each one as a nested item.
 */
package dev.ixvavex.api.protocol;

public final class SettingCap {
    public final String module;
    public final String key;
    public final int min;
    public final int max;
    public final boolean bounded;
    public final String pinned;

    public SettingCap(String module, String key, int min, int max, boolean bounded, String pinned) {
        this.module = module == null ? "" : module;
        this.key = key == null ? "" : key;
        this.min = min;
        this.max = max;
        this.bounded = bounded;
        this.pinned = pinned == null ? "" : pinned;
    }

    public void write(WireWriter out) {
        out.string(1, module);
        out.string(2, key);
        // min and max are written with sint and read with readSint, while other ints in this
        // package mostly use uint, so changing one side's encoding alone would corrupt the values.
        out.sint(3, min);
        out.sint(4, max);
        out.bool(5, bounded);
        out.string(6, pinned);
    }

    public static SettingCap read(WireReader in) {
        String module = "";
        String key = "";
        int min = 0;
        int max = 0;
        boolean bounded = false;
        String pinned = "";
        // Decodes until the reader ends. A missing bound stays 0 and a missing flag stays false,
        // so an empty item yields min 0, max 0 and not bounded, with empty strings.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: module = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: key = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: min = in.readSint(); break;
                case 4: max = in.readSint(); break;
                case 5: bounded = in.readBool(); break;
                case 6: pinned = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new SettingCap(module, key, min, max, bounded, pinned);
    }

    @Override public String toString() {
        return "SettingCap{module=" + module + ", key=" + key + ", min=" + min + ", max=" + max
                + ", bounded=" + bounded + ", pinned=" + pinned + "}";
    }
}
