/*
 * Carries the client's answer to an InfoRequest, matched by requestId, as fifteen numbered fields.
 * write emits each field under its number, repeating tags 2, 8 and 9 once per list element and
 * encoding each ModEntry into its own buffer first. read walks the tags in any order, keeps the
 * last value for scalar fields, caps each list at MAX_LIST and skips unknown tags. Writer and
 * reader must use the same method pair per field number (uint, string, bytes) for a round trip to
 * give back equal values.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client-to-host response with the requested local client state.
 */
public final class InfoReply implements Message {

  /** Correlates this reply to the originating InfoRequest. Field 1. */
  public final int requestId;

  /** Capabilities granted for this query. Field 2. */
  public final List<String> granted;

  /** Current input mode. Field 3. */
  public final String input;

  /** Current frames per second. Field 4. */
  public final int fps;

  /** Median frame time. Field 5. */
  public final int frameP50;

  /** Ninety-ninth percentile frame time. Field 6. */
  public final int frameP99;

  /** Configured render distance. Field 7. */
  public final int renderDistance;

  /** Installed mod summaries. Field 8. */
  public final List<ModEntry> mods;

  /** Installed Teho client modules. Field 9. */
  public final List<String> tehoModules;

  /** Current locale identifier. Field 10. */
  public final String locale;

  /** Current GUI scale. Field 11. */
  public final int guiScale;

  /** Game window width. Field 12. */
  public final int width;

  /** Game window height. Field 13. */
  public final int height;

  /** Operating system. Field 14. */
  public final String os;

  /** Memory in megabytes. Field 15. */
  public final int memoryMb;

  /**
   * Null strings become "" and null lists become empty; non-null lists are copied into
   * unmodifiable lists, so later changes to the caller's list do not reach this message.
   */
  public InfoReply(
      int requestId,
      List<String> granted,
      String input,
      int fps,
      int frameP50,
      int frameP99,
      int renderDistance,
      List<ModEntry> mods,
      List<String> tehoModules,
      String locale,
      int guiScale,
      int width,
      int height,
      String os,
      int memoryMb) {
    this.requestId = requestId;
    this.granted = granted == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(granted));
    this.input = input == null ? "" : input;
    this.fps = fps;
    this.frameP50 = frameP50;
    this.frameP99 = frameP99;
    this.renderDistance = renderDistance;
    this.mods = mods == null ? Collections.<ModEntry>emptyList() : Collections.unmodifiableList(new ArrayList<ModEntry>(mods));
    this.tehoModules = tehoModules == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(tehoModules));
    this.locale = locale == null ? "" : locale;
    this.guiScale = guiScale;
    this.width = width;
    this.height = height;
    this.os = os == null ? "" : os;
    this.memoryMb = memoryMb;
  }

  @Override
  public int type() { return TehoProtocol.INFO_REPLY; }

  @Override
  public void write(WireWriter out) {
    out.uint(1, requestId);
    // A repeated field: granted goes out as one tag-2 string per element, in list order, and an
    // empty list sends nothing; read appends the entries back in arrival order.
    for (String item : granted) { out.string(2, item); }
    out.string(3, input);
    out.uint(4, fps);
    out.uint(5, frameP50);
    out.uint(6, frameP99);
    out.uint(7, renderDistance);
    // Each ModEntry is written into a fresh WireWriter and the resulting bytes go out as one tag-8
    // entry, so three mods give three tag-8 byte fields.
    for (ModEntry item : mods) {
      WireWriter nested = new WireWriter();
      item.write(nested);
      out.bytes(8, nested.toByteArray());
    }
    for (String item : tehoModules) { out.string(9, item); }
    out.string(10, locale);
    out.uint(11, guiScale);
    out.uint(12, width);
    out.uint(13, height);
    out.string(14, os);
    out.uint(15, memoryMb);
  }

  /**
   * Starts from defaults (0, "", empty lists), so any field missing from the input keeps its
   * default; a scalar that appears twice keeps the later value, since each case simply assigns.
   */
  static InfoReply read(WireReader in) {
    int requestId = 0;
    List<String> granted = new ArrayList<String>();
    String input = "";
    int fps = 0;
    int frameP50 = 0;
    int frameP99 = 0;
    int renderDistance = 0;
    List<ModEntry> mods = new ArrayList<ModEntry>();
    List<String> tehoModules = new ArrayList<String>();
    String locale = "";
    int guiScale = 0;
    int width = 0;
    int height = 0;
    String os = "";
    int memoryMb = 0;
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: requestId = in.readUint(); break;
        case 2: {
          String grantedItem = in.readString(TehoProtocol.MAX_STRING);
          // The string is read before the size check, so once MAX_LIST entries are held, extra
          // tag-2 entries are still consumed from the input but dropped rather than ending the
          // read.
          if (granted.size() < TehoProtocol.MAX_LIST) { granted.add(grantedItem); }
          break;
        }
        case 3: input = in.readString(TehoProtocol.MAX_STRING); break;
        case 4: fps = in.readUint(); break;
        case 5: frameP50 = in.readUint(); break;
        case 6: frameP99 = in.readUint(); break;
        case 7: renderDistance = in.readUint(); break;
        case 8: {
          byte[] modsItem = in.readBytes(4194304);
          // Each mod is decoded by a separate WireReader over only that item's bytes; past
          // MAX_LIST the bytes are read but never decoded.
          if (mods.size() < TehoProtocol.MAX_LIST) { mods.add(ModEntry.read(new WireReader(modsItem))); }
          break;
        }
        case 9: {
          String tehoModulesItem = in.readString(TehoProtocol.MAX_STRING);
          if (tehoModules.size() < TehoProtocol.MAX_LIST) { tehoModules.add(tehoModulesItem); }
          break;
        }
        case 10: locale = in.readString(TehoProtocol.MAX_STRING); break;
        case 11: guiScale = in.readUint(); break;
        case 12: width = in.readUint(); break;
        case 13: height = in.readUint(); break;
        case 14: os = in.readString(TehoProtocol.MAX_STRING); break;
        case 15: memoryMb = in.readUint(); break;
        // Unknown field numbers are skipped, so input carrying extra fields still yields the
        // fields listed here.
        default: in.skip();
      }
    }
    return new InfoReply(requestId, granted, input, fps, frameP50, frameP99, renderDistance, mods, tehoModules, locale, guiScale, width, height, os, memoryMb);
  }

  @Override
  public String toString() {
    return "InfoReply{requestId=" + requestId + ", granted=" + granted + ", input=" + input + ", fps=" + fps + ", frameP50=" + frameP50 + ", frameP99=" + frameP99 + ", renderDistance=" + renderDistance + ", mods=" + mods + ", tehoModules=" + tehoModules + ", locale=" + locale + ", guiScale=" + guiScale + ", width=" + width + ", height=" + height + ", os=" + os + ", memoryMb=" + memoryMb + "}";
  }
}
