/*
 * Bundles a list of setting caps into one message. SettingCap encodes each cap into a nested
 * buffer under repeated field 1, and read decodes them back in order.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SettingCaps implements Message {
    public final List<SettingCap> caps;

    public SettingCaps(List<SettingCap> caps) {
        // The list is copied into an unmodifiable list, and a null list becomes empty.
        this.caps = caps == null ? Collections.<SettingCap>emptyList() : Collections.unmodifiableList(new ArrayList<SettingCap>(caps));
    }

    @Override public int type() { return TehoProtocol.SETTING_CAPS; }

    @Override public void write(WireWriter out) {
        for (SettingCap v : caps) {
            WireWriter nested = new WireWriter();
            v.write(nested);
            out.bytes(1, nested.toByteArray());
        }
    }

    static SettingCaps read(WireReader in) {
        List<SettingCap> caps = new ArrayList<SettingCap>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: {
                    // Every item's bytes are consumed even past MAX_LIST, so the loop stays
                    // aligned while the extra caps are dropped.
                    byte[] item = in.readBytes(4194304);
                    if (caps.size() < TehoProtocol.MAX_LIST) { caps.add(SettingCap.read(new WireReader(item))); }
                    break;
                }
                default: in.skip();
            }
        }
        return new SettingCaps(caps);
    }

    @Override public String toString() {
        return "SettingCaps{caps=" + caps + "}";
    }
}
