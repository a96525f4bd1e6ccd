/*
 * The client's description of an inspected target, tied back to its InspectRequest by requestId.
 * Rows and actions are nested records: write encodes each into its own WireWriter and emits the
 * bytes as a repeated tag 4 or 5 entry, and read decodes each entry with a fresh WireReader
 * through InspectRow.read or InspectAction.read. Scalars keep the last value seen, absent fields
 * keep their defaults, and unknown tags are skipped.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client-to-host response describing the inspected target.
 */
public final class InspectCard implements Message {

  /** Correlates this card to the originating InspectRequest. Field 1. */
  public final int requestId;

  /** Primary label. Field 2. */
  public final String title;

  /** Secondary label. Field 3. */
  public final String subtitle;

  /** Label/value rows. Field 4. */
  public final List<InspectRow> rows;

  /** Actions offered on the card. Field 5. */
  public final List<InspectAction> actions;

  /** Card lifetime in milliseconds. Field 6. */
  public final int ttlMs;

  /** Inspected target. Field 7. */
  public final String target;

  /**
   * Null strings become "" and null lists become empty; given lists are copied into unmodifiable
   * lists, so the card keeps its own row and action order.
   */
  public InspectCard(
      int requestId,
      String title,
      String subtitle,
      List<InspectRow> rows,
      List<InspectAction> actions,
      int ttlMs,
      String target) {
    this.requestId = requestId;
    this.title = title == null ? "" : title;
    this.subtitle = subtitle == null ? "" : subtitle;
    this.rows = rows == null ? Collections.<InspectRow>emptyList() : Collections.unmodifiableList(new ArrayList<InspectRow>(rows));
    this.actions = actions == null ? Collections.<InspectAction>emptyList() : Collections.unmodifiableList(new ArrayList<InspectAction>(actions));
    this.ttlMs = ttlMs;
    this.target = target == null ? "" : target;
  }

  @Override
  public int type() { return TehoProtocol.INSPECT_CARD; }

  @Override
  public void write(WireWriter out) {
    out.uint(1, requestId);
    out.string(2, title);
    out.string(3, subtitle);
    // Rows are written in list order before actions, though read does not rely on that order since
    // it dispatches on the tag.
    for (InspectRow item : rows) {
      WireWriter nested = new WireWriter();
      item.write(nested);
      out.bytes(4, nested.toByteArray());
    }
    for (InspectAction item : actions) {
      WireWriter nested = new WireWriter();
      item.write(nested);
      out.bytes(5, nested.toByteArray());
    }
    out.uint(6, ttlMs);
    out.string(7, target);
  }

  static InspectCard read(WireReader in) {
    int requestId = 0;
    String title = "";
    String subtitle = "";
    List<InspectRow> rows = new ArrayList<InspectRow>();
    List<InspectAction> actions = new ArrayList<InspectAction>();
    int ttlMs = 0;
    String target = "";
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: requestId = in.readUint(); break;
        case 2: title = in.readString(TehoProtocol.MAX_STRING); break;
        case 3: subtitle = in.readString(TehoProtocol.MAX_STRING); break;
        case 4: {
          byte[] rowsItem = in.readBytes(4194304);
          // When rows already holds MAX_LIST entries, further tag-4 bytes are consumed but not
          // decoded, and reading goes on to the next tag.
          if (rows.size() < TehoProtocol.MAX_LIST) { rows.add(InspectRow.read(new WireReader(rowsItem))); }
          break;
        }
        case 5: {
          byte[] actionsItem = in.readBytes(4194304);
          // Actions are capped separately from rows, so a card can hold up to MAX_LIST of each.
          if (actions.size() < TehoProtocol.MAX_LIST) { actions.add(InspectAction.read(new WireReader(actionsItem))); }
          break;
        }
        case 6: ttlMs = in.readUint(); break;
        case 7: target = in.readString(TehoProtocol.MAX_STRING); break;
        default: in.skip();
      }
    }
    return new InspectCard(requestId, title, subtitle, rows, actions, ttlMs, target);
  }

  @Override
  public String toString() {
    return "InspectCard{requestId=" + requestId + ", title=" + title + ", subtitle=" + subtitle + ", rows=" + rows + ", actions=" + actions + ", ttlMs=" + ttlMs + ", target=" + target + "}";
  }
}
