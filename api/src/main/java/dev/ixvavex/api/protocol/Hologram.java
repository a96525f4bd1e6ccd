package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Floating label, item, image, or asset shown in the world at a fixed point, identified by `id`.
 */
public final class Hologram implements Message {

  /** Hologram identifier. Field 1. */
  public final String id;

  /** X coordinate in blocks. Field 2. */
  public final int x;

  /** Y coordinate in blocks. Field 3. */
  public final int y;

  /** Z coordinate in blocks. Field 4. */
  public final int z;

  /** Renderer entity type. Field 5. */
  public final String entity;

  /** Lines of text to render. Field 6. */
  public final List<String> lines;

  /** Item id to render. Field 7. */
  public final String item;

  /** Embedded asset bytes. Field 8. */
  public final byte[] asset;

  /** Scale. Field 9. */
  public final int scale;

  /** Background color. Field 10. */
  public final int background;

  /** True if the hologram can be clicked. Field 11. */
  public final boolean clickable;

  /** True to render the hologram through walls. Field 12. */
  public final boolean throughWalls;

  /** Dimension id where the hologram should appear. Field 13. */
  public final String dimension;

  /** Lifetime in milliseconds. Field 14. */
  public final int ttlMs;

  /** Render range in blocks. Field 15. */
  public final int range;

  /**
   * Null strings become "" and a null list or array becomes empty, so every field is non-null.
   * Lines are copied into an unmodifiable list, but asset keeps the given array, so the caller
   * must not change that array afterwards.
   */
  public Hologram(
      String id,
      int x,
      int y,
      int z,
      String entity,
      List<String> lines,
      String item,
      byte[] asset,
      int scale,
      int background,
      boolean clickable,
      boolean throughWalls,
      String dimension,
      int ttlMs,
      int range) {
    this.id = id == null ? "" : id;
    this.x = x;
    this.y = y;
    this.z = z;
    this.entity = entity == null ? "" : entity;
    this.lines = lines == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(lines));
    this.item = item == null ? "" : item;
    this.asset = asset == null ? new byte[0] : asset;
    this.scale = scale;
    this.background = background;
    this.clickable = clickable;
    this.throughWalls = throughWalls;
    this.dimension = dimension == null ? "" : dimension;
    this.ttlMs = ttlMs;
    this.range = range;
  }

  @Override
  public int type() { return TehoProtocol.HOLOGRAM; }

  @Override
  public void write(WireWriter out) {
    out.string(1, id);
    out.sint(2, x);
    out.sint(3, y);
    out.sint(4, z);
    out.string(5, entity);
    for (String item : lines) { out.string(6, item); }
    // This is the item field. The loop variable of the same name above is out of scope here.
    out.string(7, item);
    out.bytes(8, asset);
    out.uint(9, scale);
    // Background goes out as fixed32, and toString shows it in hex.
    out.fixed32(10, background);
    out.bool(11, clickable);
    out.bool(12, throughWalls);
    out.string(13, dimension);
    out.uint(14, ttlMs);
    out.uint(15, range);
  }

  /**
   * Missing fields keep the defaults below, and a scalar field sent twice keeps its last value.
   * Unknown field numbers are skipped.
   */
  static Hologram read(WireReader in) {
    String id = "";
    int x = 0;
    int y = 0;
    int z = 0;
    String entity = "";
    List<String> lines = new ArrayList<String>();
    String item = "";
    byte[] asset = new byte[0];
    int scale = 0;
    int background = 0;
    boolean clickable = false;
    boolean throughWalls = false;
    String dimension = "";
    int ttlMs = 0;
    int range = 0;
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
        case 2: x = in.readSint(); break;
        case 3: y = in.readSint(); break;
        case 4: z = in.readSint(); break;
        case 5: entity = in.readString(TehoProtocol.MAX_STRING); break;
        case 6: {
          String linesItem = in.readString(TehoProtocol.MAX_STRING);
          // Lines past 512 are still read, so the reader moves past them, but they are dropped.
          if (lines.size() < TehoProtocol.MAX_LIST) { lines.add(linesItem); }
          break;
        }
        case 7: item = in.readString(TehoProtocol.MAX_STRING); break;
        // Asset is capped at 4194304 bytes, that is 4 * 1024 * 1024.
        case 8: asset = in.readBytes(4194304); break;
        case 9: scale = in.readUint(); break;
        case 10: background = in.readFixed32(); break;
        case 11: clickable = in.readBool(); break;
        case 12: throughWalls = in.readBool(); break;
        case 13: dimension = in.readString(TehoProtocol.MAX_STRING); break;
        case 14: ttlMs = in.readUint(); break;
        case 15: range = in.readUint(); break;
        default: in.skip();
      }
    }
    return new Hologram(id, x, y, z, entity, lines, item, asset, scale, background, clickable, throughWalls, dimension, ttlMs, range);
  }

  @Override
  public String toString() {
    return "Hologram{id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + ", entity=" + entity + ", lines=" + lines + ", item=" + item + ", asset=" + asset.length + "B, scale=" + scale + ", background=" + Integer.toHexString(background) + ", clickable=" + clickable + ", throughWalls=" + throughWalls + ", dimension=" + dimension + ", ttlMs=" + ttlMs + ", range=" + range + "}";
  }
}
