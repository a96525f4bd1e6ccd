package dev.ixvavex.api.info;

import java.util.concurrent.CompletableFuture;

/**
 * A reply may honor fewer grants than were asked for; check ClientInfo.has before reading a field.
 */
public interface InfoApi {

    /**
     * Asks the player to share client info with the server. {@code fields} selects which grants
     * to ask for; the future completes with the reply.
     */
    CompletableFuture<ClientInfo> request(String reason, ClientInfo.Field... fields);
}
