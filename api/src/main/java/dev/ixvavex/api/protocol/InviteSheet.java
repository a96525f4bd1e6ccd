/*
 * Message carrying an invitation's reason, party label and connection address as three string
 * fields. write emits fields 1 to 3 in order; read accepts them in any order, leaves missing ones
 * as "" and skips unknown tags, and since the constructor also maps null to "", none of the three
 * fields is ever null.
 */
package dev.ixvavex.api.protocol;

/** Invitation details. */
public final class InviteSheet implements Message {

  /** Reason for the invitation. Field 1. */
  public final String reason;

  /** Party or match label. Field 2. */
  public final String party;

  /** Connection address. Field 3. */
  public final String address;

  public InviteSheet(String reason, String party, String address) {
    this.reason = reason == null ? "" : reason;
    this.party = party == null ? "" : party;
    this.address = address == null ? "" : address;
  }

  @Override
  public int type() { return TehoProtocol.INVITE_SHEET; }

  @Override
  public void write(WireWriter out) {
    out.string(1, reason);
    out.string(2, party);
    out.string(3, address);
  }

  static InviteSheet read(WireReader in) {
    String reason = "";
    String party = "";
    String address = "";
    while (in.hasNext()) {
      switch (in.nextField()) {
        case 1: reason = in.readString(TehoProtocol.MAX_STRING); break;
        case 2: party = in.readString(TehoProtocol.MAX_STRING); break;
        case 3: address = in.readString(TehoProtocol.MAX_STRING); break;
        default: in.skip();
      }
    }
    return new InviteSheet(reason, party, address);
  }

  @Override
  public String toString() {
    return "InviteSheet{reason=" + reason + ", party=" + party + ", address=" + address + "}";
  }
}
