/*
 * An unchecked exception that carries only a message string.
 */
package dev.ixvavex.api.protocol;

public final class ProtocolException extends RuntimeException {
    public ProtocolException(String message) {
        super(message);
    }
}
