// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

import java.util.Arrays;

/** A plugin message on a registered channel, passing the proxy; forwarded unless handled. */
public final class PluginMessageEvent {

    private final ChannelMessageSource source;
    private final ChannelMessageSink target;
    private final ChannelIdentifier identifier;
    private final byte[] data;
    private ForwardResult result = ForwardResult.forward();

    public PluginMessageEvent(ChannelMessageSource source, ChannelMessageSink target,
            ChannelIdentifier identifier, byte[] data) {
        // Arguments are stored unchecked in this stub, whereas Velocity rejects a null source,
        // target, identifier or data when the event is built.
        this.source = source;
        this.target = target;
        this.identifier = identifier;
        this.data = data;
    }

    public ChannelMessageSource getSource() { return source; }

    public ChannelMessageSink getTarget() { return target; }

    public ChannelIdentifier getIdentifier() { return identifier; }

    /** A copy of the message body. */
    public byte[] getData() { return Arrays.copyOf(data, data.length); }

    public ForwardResult getResult() { return result; }

    /**
     * A null result is kept in this stub, whereas Velocity rejects it.
     */
    public void setResult(ForwardResult result) { this.result = result; }

    @Override
    public String toString() {
        return "PluginMessageEvent{" + identifier + ", " + data.length + " bytes, " + result + "}";
    }

    /** Whether the message goes on to its target. */
    public static final class ForwardResult {
        private static final ForwardResult FORWARD = new ForwardResult(true);
        private static final ForwardResult HANDLED = new ForwardResult(false);

        private final boolean forward;

        private ForwardResult(boolean forward) { this.forward = forward; }

        public boolean isAllowed() { return forward; }

        public static ForwardResult forward() { return FORWARD; }

        public static ForwardResult handled() { return HANDLED; }

        @Override
        public String toString() { return forward ? "forward" : "handled"; }
    }
}
