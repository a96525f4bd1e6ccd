/*
 * Describes one bindable control: its id, label, a keyboard keycode, a pointer button id, whether
 * it is hold-to-use, and a description. It is a nested record rather than a Message, written into
 * a Keybinds message as bytes and decoded by the public read over that item's own reader.
 */
package dev.ixvavex.api.protocol;

/** One keybind. */
public final class Keybind {

  /** Bind identifier. Field 1. */
  public final String id;

  /** Label. Field 2. */
  public final String label;

  /** Keyboard keycode. Field 3. */
  public final int key;

  /** Pointer button identifier. Field 4. */
  public final String button;

  /** True if the bind is hold-to-use. Field 5. */
  public final boolean hold;

  /** Description. Field 6. */
  public final String description;

  public Keybind(
      String id, String label, int key, String button, boolean hold, String description) {
    this.id = id == null ? "" : id;
    this.label = label == null ? "" : label;
    this.key = key;
    this.button = button == null ? "" : button;
    this.hold = hold;
    this.description = description == null ? "" : description;
  }

  public void write(WireWriter out) {
    out.string(1, id);
    out.string(2, label);
    // The keycode goes out through sint and comes back through readSint; changing only one side
    // would make the key value decode differently from what was written.
    out.sint(3, key);
    out.string(4, button);
    out.bool(5, hold);
    out.string(6, description);
  }

  /**
   * Fields missing from the input leave key at 0, hold false and the strings empty.
   */
  public static Keybind read(WireReader in) {
    String id = "";
    String label = "";
    int key = 0;
    String button = "";
    boolean hold = false;
    String description = "";
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
        case 2: label = in.readString(TehoProtocol.MAX_STRING); break;
        case 3: key = in.readSint(); break;
        case 4: button = in.readString(TehoProtocol.MAX_STRING); break;
        case 5: hold = in.readBool(); break;
        case 6: description = in.readString(TehoProtocol.MAX_STRING); break;
        default: in.skip();
      }
    }
    return new Keybind(id, label, key, button, hold, description);
  }

  @Override
  public String toString() {
    return "Keybind{id=" + id + ", label=" + label + ", key=" + key + ", button=" + button + ", hold=" + hold + ", description=" + description + "}";
  }
}
