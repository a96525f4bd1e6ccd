package dev.ixvavex.api.showcase;

import java.util.List;

/**
 * Showcases content on the player's Teho client.
 */
public interface ShowcaseApi {

    /** Opens a showcase with a title, subtitle, 1 to 16 items, an emote and a focus. */
    boolean open(String title, String subtitle, List<String> items, String emote, String focus);
}
