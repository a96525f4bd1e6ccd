/*
 * Announces the sender's wire version, its client, minecraft and platform strings, and its
 * capability list in one message. The constructor freezes a copy of the capabilities. write sends
 * each capability as its own field-5 string after the four scalar fields. read gathers them back
 * in order up to MAX_LIST and takes the last value of any repeated scalar.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declares the wire version, the client identity, and which capability
 * groups the client supports.
 */
public final class Hello implements Message {
	/**
	 * Is 0 when field 1 is absent, so a receiver sees 0 rather than an error.
	 */
	public final int protocol;
	public final String client;
	public final String minecraft;
	public final String platform;
	public final List<String> capabilities;

	public Hello(int protocol, String client, String minecraft, String platform, List<String> capabilities) {
		this.protocol = protocol;
		this.client = client == null ? "" : client;
		this.minecraft = minecraft == null ? "" : minecraft;
		this.platform = platform == null ? "" : platform;
		this.capabilities = capabilities == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(capabilities));
	}

	public int type() {
		return TehoProtocol.HELLO;
	}

	public void write(WireWriter out) {
		out.uint(1, protocol);
		out.string(2, client);
		out.string(3, minecraft);
		out.string(4, platform);
		for (String x : capabilities) {
			out.string(5, x);
		}
	}

	static Hello read(WireReader in) {
		int protocol = 0;
		String client = "";
		String minecraft = "";
		String platform = "";
		List<String> capabilities = new ArrayList<String>();
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					protocol = in.readUint();
					break;
				case 2:
					client = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 3:
					minecraft = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 4:
					platform = in.readString(TehoProtocol.MAX_STRING);
					break;
				case 5:
					String capabilitiesItem = in.readString(TehoProtocol.MAX_STRING);
					// Capabilities beyond MAX_LIST are consumed but silently left out; with a cap
					// of N, the N+1th string is read and discarded.
					if (capabilities.size() < TehoProtocol.MAX_LIST) {
						capabilities.add(capabilitiesItem);
					}
					break;
				default:
					in.skip();
					break;
			}
		}
		return new Hello(protocol, client, minecraft, platform, capabilities);
	}

	@Override public String toString() { return "Hello{protocol=" + protocol + ", client=" + client + ", minecraft=" + minecraft + ", platform=" + platform + ", capabilities=" + capabilities + "}"; }
}
