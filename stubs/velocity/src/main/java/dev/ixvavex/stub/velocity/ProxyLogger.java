// Stand-in for the Velocity proxy's log: an SLF4J logger per plugin that writes
// "[name] LEVEL message" lines to the proxy's output.
package dev.ixvavex.stub.velocity;

import java.util.function.Consumer;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

final class ProxyLogger extends LegacyAbstractLogger {

    private final transient Consumer<String> out;

    ProxyLogger(String name, Consumer<String> out) {
        this.name = name;
        this.out = out;
    }

    @Override public boolean isTraceEnabled() { return false; }
    @Override public boolean isDebugEnabled() { return false; }
    @Override public boolean isInfoEnabled() { return true; }
    @Override public boolean isWarnEnabled() { return true; }
    @Override public boolean isErrorEnabled() { return true; }

    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] arguments,
            Throwable failed) {
        // A throwable is written only as its toString, while Velocity's own log also prints its
        // stack trace.
        out.accept("[" + name + "] " + level + " " + MessageFormatter.basicArrayFormat(pattern, arguments)
                + (failed == null ? "" : ": " + failed));
    }
}
