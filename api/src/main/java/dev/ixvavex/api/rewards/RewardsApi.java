/*
 * Declares an enabled check and an asynchronous grant call that takes a player UUID, an item and a
 * reason and completes with a Result. Result is an immutable value that turns a null item or error
 * into an empty string.
 */
package dev.ixvavex.api.rewards;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface RewardsApi {
    boolean enabled();

    CompletableFuture<Result> grant(UUID player, String item, String reason);

    final class Result {
        private final boolean granted;
        private final String item;
        private final String error;
        private final int remaining;

        public Result(boolean granted, String item, String error, int remaining) {
            this.granted = granted;
            this.item = item != null ? item : "";
            this.error = error != null ? error : "";
            this.remaining = remaining;
        }

        public boolean granted() { return granted; }
        public String item() { return item; }
        public String error() { return error; }
        public int remaining() { return remaining; }

        @Override public String toString() {
            // Shows the remaining count only for granted results and the error text only for
            // refused ones.
            return "Reward{" + item + ", "
                    + (granted ? "granted, " + remaining + " left" : "refused: " + error)
                    + "}";
        }
    }
}
