package dev.ixvavex.api.protocol;

/**
 * A typed top-level payload. {@link #type()} is the wire discriminator;
 * {@link #write} emits the message's own fields.
 */
public interface Message {

    /** Wire type code. */
    int type();

    /** Writes the message's fields. */
    void write(WireWriter out);
}
