/*
 * Carries the client's mod-list answer: requestId, the granted flag, a list of ModEntry and a list
 * of module-name strings. write emits the two scalars first, then one bytes field 3 per mod built
 * in a fresh WireWriter, then one string field 4 per module name. read collects repeated fields in
 * the order they arrive, however they are interleaved.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client's reply to a {@link ModListRequest}, matched by {@code requestId}.
 * {@code granted} tells whether the client consented to share its mod list.
 */
public final class ModList implements Message {

    public final int requestId;
    public final boolean granted;
    public final List<ModEntry> mods;
    public final List<String> tehoModules;

    public ModList(int requestId, boolean granted, List<ModEntry> mods, List<String> tehoModules) {
        this.requestId = requestId;
        this.granted = granted;
        // Both lists are copied and made unmodifiable, and null becomes an empty list, so write
        // can iterate them without checks.
        this.mods = mods == null
                ? Collections.<ModEntry>emptyList()
                : Collections.unmodifiableList(new ArrayList<ModEntry>(mods));
        this.tehoModules = tehoModules == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(tehoModules));
    }

    @Override
    public int type() {
        return TehoProtocol.MOD_LIST;
    }

    @Override
    public void write(WireWriter out) {
        out.uint(1, requestId);
        out.bool(2, granted);
        for (ModEntry item : mods) {
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(3, nested.toByteArray());
        }
        for (String item : tehoModules) {
            out.string(4, item);
        }
    }

    static ModList read(WireReader in) {
        int requestId = 0;
        boolean granted = false;
        List<ModEntry> mods = new ArrayList<ModEntry>();
        List<String> tehoModules = new ArrayList<String>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: requestId = in.readUint(); break;
                case 2: granted = in.readBool(); break;
                case 3: {
                        // Each mod's bytes are read before the cap check, so entries past MAX_LIST
                        // are consumed but dropped unparsed. Nested entries are limited to 4194304
                        // bytes.
                        byte[] modsItem = in.readBytes(4194304);
                        if (mods.size() < TehoProtocol.MAX_LIST) {
                            mods.add(ModEntry.read(new WireReader(modsItem)));
                        }
                        break;
                    }
                case 4: {
                        // Module names are read before the check too, so names beyond MAX_LIST are
                        // dropped; with a cap of 2, fields a, b and c yield [a, b].
                        String tehoModulesItem = in.readString(TehoProtocol.MAX_STRING);
                        if (tehoModules.size() < TehoProtocol.MAX_LIST) {
                            tehoModules.add(tehoModulesItem);
                        }
                        break;
                    }
                default: in.skip(); break;
            }
        }
        return new ModList(requestId, granted, mods, tehoModules);
    }

    @Override
    public String toString() {
        return "ModList{requestId=" + requestId + ", granted=" + granted
                + ", mods=" + mods + ", tehoModules=" + tehoModules + "}";
    }
}
