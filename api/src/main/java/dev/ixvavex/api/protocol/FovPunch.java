/*
 * Requests a one-shot FOV punch of a signed amount over durationMs, encoded as two numeric fields.
 */
package dev.ixvavex.api.protocol;

/** Triggers a one-shot FOV punch. */
public final class FovPunch implements Message {
	public final int amount;
	public final int durationMs;

	public FovPunch(int amount, int durationMs) {
		this.amount = amount;
		this.durationMs = durationMs;
	}

	public int type() {
		return TehoProtocol.FOV_PUNCH;
	}

	public void write(WireWriter out) {
		// amount uses the sint pair and durationMs the uint pair. read must mirror each choice for
		// its field number, since amount is signed.
		out.sint(1, amount);
		out.uint(2, durationMs);
	}

	static FovPunch read(WireReader in) {
		int amount = 0;
		int durationMs = 0;
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					amount = in.readSint();
					break;
				case 2:
					durationMs = in.readUint();
					break;
				default:
					in.skip();
					break;
			}
		}
		return new FovPunch(amount, durationMs);
	}

	@Override public String toString() { return "FovPunch{amount=" + amount + ", durationMs=" + durationMs + "}"; }
}
