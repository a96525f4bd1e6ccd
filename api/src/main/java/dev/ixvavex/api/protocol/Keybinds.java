/*
 * Advertises a list of keybinds under one category. write encodes each Keybind into a fresh
 * WireWriter and sends it as a repeated tag-1 byte field, then the category as tag 2. read decodes
 * each tag-1 entry with Keybind.read over its own bytes, keeps at most MAX_LIST of them and skips
 * unknown tags.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Set of advertised keybinds. */
public final class Keybinds implements Message {

  /** Advertised binds. Field 1. */
  public final List<Keybind> binds;

  /** Category of the binds. Field 2. */
  public final String category;

  public Keybinds(List<Keybind> binds, String category) {
    this.binds =
        binds == null
            ? Collections.<Keybind>emptyList()
            : Collections.unmodifiableList(new ArrayList<Keybind>(binds));
    this.category = category == null ? "" : category;
  }

  @Override
  public int type() {
    return TehoProtocol.KEYBINDS;
  }

  @Override
  public void write(WireWriter out) {
    for (Keybind item : binds) {
      WireWriter nested = new WireWriter();
      item.write(nested);
      out.bytes(1, nested.toByteArray());
    }
    out.string(2, category);
  }

  static Keybinds read(WireReader in) {
    List<Keybind> binds = new ArrayList<Keybind>();
    String category = "";
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1:
          {
            byte[] bindsItem = in.readBytes(4194304);
            // Entries past MAX_LIST are still read from the input, so decoding stays aligned on
            // the next tag, but they are not parsed.
            if (binds.size() < TehoProtocol.MAX_LIST) {
              binds.add(Keybind.read(new WireReader(bindsItem)));
            }
            break;
          }
        case 2:
          category = in.readString(TehoProtocol.MAX_STRING);
          break;
        default:
          in.skip();
      }
    }
    return new Keybinds(binds, category);
  }

  @Override
  public String toString() {
    return "Keybinds{binds=" + binds + ", category=" + category + "}";
  }
}
