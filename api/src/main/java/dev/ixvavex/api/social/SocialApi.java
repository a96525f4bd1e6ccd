package dev.ixvavex.api.social;

import java.util.Map;

/**
 * Rich presence, invites, transfers and links for a player.
 */
public interface SocialApi {

    /** Replaces the player's rich-presence card. */
    boolean presence(Presence presence);

    /** Hides the player's rich-presence card. */
    boolean clearPresence();

    /** Offers a "join them" invite. */
    boolean openInvites(String reason, String party, String address);

    /** Transfers the player to another server. */
    boolean transfer(String host, int port, String token, String title, String reason);

    /** Asks the player's client to show these named links. */
    boolean links(Map<String, String> links);
}
