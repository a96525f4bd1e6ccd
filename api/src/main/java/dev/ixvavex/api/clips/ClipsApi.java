/*
 * Declares one asynchronous call that marks a clip by id and title with a window before and after.
 * It completes with a Clip holding the id, a saved flag, a url and an error.
 */
package dev.ixvavex.api.clips;

import java.util.concurrent.CompletableFuture;

public interface ClipsApi {

    CompletableFuture<Clip> mark(String id, String title, long beforeMs, long afterMs);

    final class Clip {

        private final String id;
        private final boolean saved;
        private final String url;
        private final String error;

        public Clip(String id, boolean saved, String url, String error) {
            this.id = id;
            this.saved = saved;
            // A null url or error is stored as empty, so those getters never return null.
            this.url = url == null ? "" : url;
            this.error = error == null ? "" : error;
        }

        public String id() {
            return id;
        }

        public boolean saved() {
            return saved;
        }

        public String url() {
            return url;
        }

        public String error() {
            return error;
        }

        @Override
        public String toString() {
            // Shows the error only when the clip is not saved. A saved clip prints as Clip{a,
            // saved}.
            return "Clip{" + id + ", " + (saved ? "saved" : "not saved: " + error) + "}";
        }
    }
}
