package dev.ixvavex.api.protocol;

/** Press or release of one keybind. */
public final class KeyPress implements Message {

  /** Keybind identifier. Field 1. */
  public final String id;

  /** True for press and false for release. Field 2. */
  public final boolean pressed;

  /** Milliseconds the key has been held. Field 3. */
  public final int heldMs;

  /**
   * A null id becomes "". pressed and heldMs are stored as given.
   */
  public KeyPress(String id, boolean pressed, int heldMs) {
    this.id = id == null ? "" : id;
    this.pressed = pressed;
    this.heldMs = heldMs;
  }

  /**
   * Type code; the Keybinds message uses 0xA0.
   */
  @Override
  public int type() { return TehoProtocol.KEY_PRESS; }

  @Override
  public void write(WireWriter out) {
    out.string(1, id);
    out.bool(2, pressed);
    out.uint(3, heldMs);
  }

  /**
   * An absent pressed field reads as false, the same as a release.
   */
  static KeyPress read(WireReader in) {
    String id = "";
    boolean pressed = false;
    int heldMs = 0;
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
        case 2: pressed = in.readBool(); break;
        case 3: heldMs = in.readUint(); break;
        default: in.skip();
      }
    }
    return new KeyPress(id, pressed, heldMs);
  }

  @Override
  public String toString() {
    return "KeyPress{id=" + id + ", pressed=" + pressed + ", heldMs=" + heldMs + "}";
  }
}
