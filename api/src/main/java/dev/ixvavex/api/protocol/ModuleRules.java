/*
 * Carries the module policy as three repeated string lists plus reason and competitive. write
 * sends each list entry as its own field: disabled as 1, disabledCategories as 2 and allowed as 5,
 * with reason and the competitive bool between them. read appends each occurrence to the matching
 * list and keeps the last reason and flag. Nothing here stops one name from appearing in both
 * disabled and allowed.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Server-set module policy: disabled modules and categories, allowed modules,
 * a reason text and a competitive flag.
 */
public final class ModuleRules implements Message {

    public final List<String> disabled;
    public final List<String> disabledCategories;
    public final String reason;
    public final boolean competitive;
    public final List<String> allowed;

    public ModuleRules(List<String> disabled, List<String> disabledCategories, String reason, boolean competitive, List<String> allowed) {
        // Each list is copied into a new unmodifiable list, so callers cannot change the rules
        // after construction, and null gives an empty list.
        this.disabled = disabled == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(disabled));
        this.disabledCategories = disabledCategories == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(disabledCategories));
        this.reason = reason == null ? "" : reason;
        this.competitive = competitive;
        this.allowed = allowed == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(allowed));
    }

    @Override
    public int type() {
        return TehoProtocol.MODULE_RULES;
    }

    @Override
    public void write(WireWriter out) {
        for (String item : disabled) {
            out.string(1, item);
        }
        for (String item : disabledCategories) {
            out.string(2, item);
        }
        out.string(3, reason);
        out.bool(4, competitive);
        for (String item : allowed) {
            out.string(5, item);
        }
    }

    static ModuleRules read(WireReader in) {
        List<String> disabled = new ArrayList<String>();
        List<String> disabledCategories = new ArrayList<String>();
        String reason = "";
        // competitive defaults to false and reason to "", so a message with only list fields reads
        // as non-competitive with no reason.
        boolean competitive = false;
        List<String> allowed = new ArrayList<String>();
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: {
                        // Every item is decoded before the size check, so the reader stays in step
                        // with the stream even once a list is full and further entries are
                        // discarded.
                        String disabledItem = in.readString(TehoProtocol.MAX_STRING);
                        if (disabled.size() < TehoProtocol.MAX_LIST) {
                            disabled.add(disabledItem);
                        }
                        break;
                    }
                case 2: {
                        String disabledCategoriesItem = in.readString(TehoProtocol.MAX_STRING);
                        if (disabledCategories.size() < TehoProtocol.MAX_LIST) {
                            disabledCategories.add(disabledCategoriesItem);
                        }
                        break;
                    }
                case 3: reason = in.readString(TehoProtocol.MAX_STRING); break;
                case 4: competitive = in.readBool(); break;
                case 5: {
                        String allowedItem = in.readString(TehoProtocol.MAX_STRING);
                        if (allowed.size() < TehoProtocol.MAX_LIST) {
                            allowed.add(allowedItem);
                        }
                        break;
                    }
                // Unknown field numbers are skipped, so input with extra fields still decodes.
                default: in.skip(); break;
            }
        }
        return new ModuleRules(disabled, disabledCategories, reason, competitive, allowed);
    }

    @Override
    public String toString() {
        return "ModuleRules{disabled=" + disabled + ", disabledCategories="
                + disabledCategories + ", reason=" + reason + ", competitive=" + competitive
                + ", allowed=" + allowed + "}";
    }
}
