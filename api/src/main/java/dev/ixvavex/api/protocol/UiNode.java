/*
 * Holds every property a single widget may use, flattened into one immutable record whose kind
 * decides which properties matter. It does not implement Message on its own. Instead, UiOpen and
 * UiPatch encode each node into a separate buffer with write, wrap it as a bytes field, and parse
 * it back through read on a fresh reader over those bytes. parent links nodes into a tree by id,
 * with the empty string marking a root. Each property has a fixed field number from 1 to 21, and
 * write and read must keep those numbers in step.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One widget in a surface's node tree. {@code kind} selects which fields are meaningful. */
public final class UiNode {
    public final String id;
    /** The id of the containing node; empty for a root. */
    public final String parent;
    public final int kind;
    public final String text;
    public final String value;
    public final int min;
    public final int max;
    public final int step;
    /** Raw asset bytes, e.g. image data; empty if none. */
    public final byte[] asset;
    public final String item;
    public final String player;
    public final int color;
    public final int columns;
    public final boolean disabled;
    /** Hint drawn while a text field is empty. */
    public final String placeholder;
    public final List<String> options;
    public final long millis;
    public final int style;
    public final int width;
    public final int height;
    public final String tooltip;

    public UiNode(String id, String parent, int kind, String text, String value, int min, int max, int step,
                  byte[] asset, String item, String player, int color, int columns, boolean disabled,
                  String placeholder, List<String> options, long millis, int style, int width, int height,
                  String tooltip) {
        this.id = id == null ? "" : id;
        this.parent = parent == null ? "" : parent;
        this.kind = kind;
        this.text = text == null ? "" : text;
        this.value = value == null ? "" : value;
        this.min = min;
        this.max = max;
        this.step = step;
        // A null asset becomes a zero-length array, so write always has bytes to emit and toString
        // can always print a length.
        this.asset = asset == null ? new byte[0] : asset;
        this.item = item == null ? "" : item;
        this.player = player == null ? "" : player;
        this.color = color;
        this.columns = columns;
        this.disabled = disabled;
        this.placeholder = placeholder == null ? "" : placeholder;
        // Options are copied into a read-only list, so later changes to the caller's list don't
        // reach this node; null gives an empty list.
        this.options = options == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(options));
        this.millis = millis;
        this.style = style;
        this.width = width;
        this.height = height;
        this.tooltip = tooltip == null ? "" : tooltip;
    }

    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, parent);
        out.uint(3, kind);
        out.string(4, text);
        out.string(5, value);
        // min and max use the signed encoding so a range such as -10 to 10 survives; step and the
        // size fields use the unsigned one.
        out.sint(6, min);
        out.sint(7, max);
        out.uint(8, step);
        out.bytes(9, asset);
        out.string(10, item);
        out.string(11, player);
        out.fixed32(12, color);
        out.uint(13, columns);
        out.bool(14, disabled);
        out.string(15, placeholder);
        // Each option is written as its own field 16 entry, in list order. read appends entries in
        // arrival order, so the list round-trips with its order intact.
        for (String o : options) out.string(16, o);
        out.uint(17, millis);
        out.uint(18, style);
        out.uint(19, width);
        out.uint(20, height);
        out.string(21, tooltip);
    }

    public static UiNode read(WireReader in) {
        String id = ""; String parent = ""; int kind = 0; String text = ""; String value = "";
        int min = 0; int max = 0; int step = 0; byte[] asset = new byte[0]; String item = ""; String player = "";
        int color = 0; int columns = 0; boolean disabled = false; String placeholder = "";
        List<String> options = new ArrayList<String>(); long millis = 0L; int style = 0; int width = 0;
        int height = 0; String tooltip = "";
        // Fields may come in any order and any number of times. Scalars keep the last value seen,
        // while options accumulate up to the cap.
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: parent = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: kind = in.readUint(); break;
                case 4: text = in.readString(TehoProtocol.MAX_STRING); break;
                case 5: value = in.readString(TehoProtocol.MAX_STRING); break;
                case 6: min = in.readSint(); break;
                case 7: max = in.readSint(); break;
                case 8: step = in.readUint(); break;
                // The asset is the only field read as raw bytes, and it is given the length cap
                // 4194304 instead of MAX_STRING.
                case 9: asset = in.readBytes(4194304); break;
                case 10: item = in.readString(TehoProtocol.MAX_STRING); break;
                case 11: player = in.readString(TehoProtocol.MAX_STRING); break;
                case 12: color = in.readFixed32(); break;
                case 13: columns = in.readUint(); break;
                case 14: disabled = in.readBool(); break;
                case 15: placeholder = in.readString(TehoProtocol.MAX_STRING); break;
                case 16: {
                    String o = in.readString(TehoProtocol.MAX_STRING);
                    // Cap the option count; excess options are read but not retained.
                    if (options.size() < TehoProtocol.MAX_LIST) options.add(o);
                    break;
                }
                // millis is the only long field, and it is read with readVarint rather than the
                // readUint used by the other unsigned fields.
                case 17: millis = in.readVarint(); break;
                case 18: style = in.readUint(); break;
                case 19: width = in.readUint(); break;
                case 20: height = in.readUint(); break;
                case 21: tooltip = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip();
            }
        }
        return new UiNode(id, parent, kind, text, value, min, max, step, asset, item, player, color, columns,
            disabled, placeholder, options, millis, style, width, height, tooltip);
    }

    @Override public String toString() {
        // Logs only the asset's byte count, not its contents, so large image data doesn't flood
        // the output.
        return "UiNode{id=" + id + ", parent=" + parent + ", kind=" + kind + ", text=" + text + ", value=" + value
            + ", min=" + min + ", max=" + max + ", step=" + step + ", asset=" + asset.length + "B, item=" + item
            + ", player=" + player + ", color=" + Integer.toHexString(color) + ", columns=" + columns
            + ", disabled=" + disabled + ", placeholder=" + placeholder + ", options=" + options + ", millis="
            + millis + ", style=" + style + ", width=" + width + ", height=" + height + ", tooltip=" + tooltip + "}";
    }
}
