package dev.ixvavex.api.asset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * The catalogue of assets offered to clients. The content address comes from the bytes.
 */
public interface AssetStore {
    /**
     * Adds an asset to the store.
     *
     * @return the handle carrying the hash you reference elsewhere, such as in {@code PlaySound}
     */
    Asset register(Asset asset);

    /** Looks content up by its hash; empty when the store does not hold it. */
    Optional<Asset> find(byte[] hash);

    /** Shorthand for {@code register(Asset.of(PNG, bytes))}. */
    default Asset png(byte[] bytes) {return register(Asset.of(Asset.Kind.PNG, bytes));}

    /** Shorthand for {@code register(Asset.of(OGG, bytes))}. */
    default Asset ogg(byte[] bytes) {return register(Asset.of(Asset.Kind.OGG, bytes));}

    /** Shorthand for {@code register(Asset.of(OBJ, bytes))}. */
    default Asset obj(byte[] bytes) {return register(Asset.of(Asset.Kind.OBJ, bytes));}

    /** Reads a file and registers it, checking the bytes are what {@code kind} says they are. */
    default Asset load(Asset.Kind kind, Path file) throws IOException {
        // readAllBytes loads the whole file before the size limit in Asset.of rejects it.
        return register(Asset.of(kind, Files.readAllBytes(file)));
    }

    /** Reads a stream and registers it, refusing more than {@code kind} allows. */
    default Asset load(Asset.Kind kind, InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] scratch = new byte[8192];
        int read;
        // The loop ends when read returns -1 at end of stream. The stream is not closed here, so
        // the caller still owns it.
        while ((read = input.read(scratch)) > 0) {
            bytes.write(scratch, 0, read);
            // Checking after every chunk stops reading at most one 8192-byte chunk past the limit.
            if (bytes.size() > kind.maxBytes()) {
                throw new IOException(kind + " assets are limited to " + kind.maxBytes() + " bytes");
            }
        }
        // Asset.of repeats the size check and also checks the magic bytes.
        return register(Asset.of(kind, bytes.toByteArray()));
    }
}
