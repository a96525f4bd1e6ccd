/*
 * One label/value line of an InspectCard with a color for the value, carried as nested bytes
 * inside the card. Label and value travel as strings and color as fixed32, each decoded back by
 * tag in any order.
 */
package dev.ixvavex.api.protocol;

/** One label/value row in an InspectCard. */
public final class InspectRow {

  /** Row label. Field 1. */
  public final String label;

  /** Formatted value. Field 2. */
  public final String value;

  /** Color of the value. Field 3. */
  public final int color;

  public InspectRow(String label, String value, int color) {
    this.label = label == null ? "" : label;
    this.value = value == null ? "" : value;
    this.color = color;
  }

  public void write(WireWriter out) {
    out.string(1, label);
    out.string(2, value);
    out.fixed32(3, color);
  }

  public static InspectRow read(WireReader in) {
    String label = "";
    String value = "";
    int color = 0;
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: label = in.readString(TehoProtocol.MAX_STRING); break;
        case 2: value = in.readString(TehoProtocol.MAX_STRING); break;
        case 3: color = in.readFixed32(); break;
        default: in.skip();
      }
    }
    return new InspectRow(label, value, color);
  }

  @Override
  public String toString() {
    // The color prints as unsigned hex without padding, so 0xFF00FF00 shows as ff00ff00 and 255 as
    // ff.
    return "InspectRow{label=" + label + ", value=" + value + ", color=" + Integer.toHexString(color) + "}";
  }
}
