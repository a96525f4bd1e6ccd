/*
 * Holds one action's id and label, written as string fields 1 and 2 and read back in any order. It
 * is not a Message itself: an InspectCard carries it as nested bytes, and read is public and takes
 * its own reader over those bytes.
 */
package dev.ixvavex.api.protocol;

/** Selectable action of an InspectCard. */
public final class InspectAction {

  /** Action identifier. Field 1. */
  public final String id;

  /** Action label. Field 2. */
  public final String label;

  public InspectAction(String id, String label) {
    this.id = id == null ? "" : id;
    this.label = label == null ? "" : label;
  }

  public void write(WireWriter out) {
    out.string(1, id);
    out.string(2, label);
  }

  public static InspectAction read(WireReader in) {
    String id = "";
    String label = "";
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
        case 2: label = in.readString(TehoProtocol.MAX_STRING); break;
        default: in.skip();
      }
    }
    return new InspectAction(id, label);
  }

  @Override
  public String toString() {
    return "InspectAction{id=" + id + ", label=" + label + "}";
  }
}
