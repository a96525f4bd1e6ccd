/*
 * Asks the client to describe one target, given by a numeric kind, a target string and a position,
 * with requestId to pair the InspectCard reply. write and read agree on six fields: requestId and
 * kind as uint, target as string, and x, y and z as sint.
 */
package dev.ixvavex.api.protocol;

/**
 * Asks the client to describe a target.
 */
public final class InspectRequest implements Message {

  /** Correlates the reply with this request. Field 1. */
  public final int requestId;

  /** Kind of target. Field 2. */
  public final int kind;

  /** Target identifier. Field 3. */
  public final String target;

  /** X coordinate. Field 4. */
  public final int x;

  /** Y coordinate. Field 5. */
  public final int y;

  /** Z coordinate. Field 6. */
  public final int z;

  public InspectRequest(int requestId, int kind, String target, int x, int y, int z) {
    this.requestId = requestId;
    this.kind = kind;
    this.target = target == null ? "" : target;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public int type() { return TehoProtocol.INSPECT_REQUEST; }

  @Override
  public void write(WireWriter out) {
    out.uint(1, requestId);
    out.uint(2, kind);
    out.string(3, target);
    out.sint(4, x);
    out.sint(5, y);
    out.sint(6, z);
  }

  /**
   * All six fields default to 0 or "", so an empty input decodes to requestId 0, kind 0 and
   * position 0,0,0; a repeated tag overwrites the earlier value.
   */
  static InspectRequest read(WireReader in) {
    int requestId = 0;
    int kind = 0;
    String target = "";
    int x = 0;
    int y = 0;
    int z = 0;
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: requestId = in.readUint(); break;
        case 2: kind = in.readUint(); break;
        case 3: target = in.readString(TehoProtocol.MAX_STRING); break;
        case 4: x = in.readSint(); break;
        case 5: y = in.readSint(); break;
        case 6: z = in.readSint(); break;
        default: in.skip();
      }
    }
    return new InspectRequest(requestId, kind, target, x, y, z);
  }

  @Override
  public String toString() {
    return "InspectRequest{requestId=" + requestId + ", kind=" + kind + ", target=" + target + ", x=" + x + ", y=" + y + ", z=" + z + "}";
  }
}
