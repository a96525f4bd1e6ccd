/*
 * Host-side query naming which client properties to report; requestId is echoed back so the reply
 * can be paired with it. write sends requestId, then one tag-2 string per entry in fields, then
 * reason; read rebuilds them in any tag order, keeping at most MAX_LIST field names and skipping
 * unknown tags.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host-to-client request for local client state.
 */
public final class InfoRequest implements Message {

  /** Correlates the reply with this request. Field 1. */
  public final int requestId;

  /** Requested local property groups. Field 2. */
  public final List<String> fields;

  /** Reason for the request. Field 3. */
  public final String reason;

  /**
   * A null list or reason becomes empty; a given list is copied and wrapped unmodifiable.
   */
  public InfoRequest(int requestId, List<String> fields, String reason) {
    this.requestId = requestId;
    this.fields = fields == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(fields));
    this.reason = reason == null ? "" : reason;
  }

  @Override
  public int type() { return TehoProtocol.INFO_REQUEST; }

  @Override
  public void write(WireWriter out) {
    out.uint(1, requestId);
    for (String item : fields) { out.string(2, item); }
    out.string(3, reason);
  }

  static InfoRequest read(WireReader in) {
    int requestId = 0;
    List<String> fields = new ArrayList<String>();
    String reason = "";
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: requestId = in.readUint(); break;
        case 2: {
          String fieldsItem = in.readString(TehoProtocol.MAX_STRING);
          // Entries past MAX_LIST are still read off the input so decoding stays in step, but they
          // are dropped.
          if (fields.size() < TehoProtocol.MAX_LIST) { fields.add(fieldsItem); }
          break;
        }
        case 3: reason = in.readString(TehoProtocol.MAX_STRING); break;
        default: in.skip();
      }
    }
    return new InfoRequest(requestId, fields, reason);
  }

  @Override
  public String toString() {
    return "InfoRequest{requestId=" + requestId + ", fields=" + fields + ", reason=" + reason + "}";
  }
}
