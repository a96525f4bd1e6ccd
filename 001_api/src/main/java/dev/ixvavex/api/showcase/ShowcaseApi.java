package dev.ixvavex.api.showcase;

import java.util.List;

/**
 * Showcases content on the player's Teho client.
 */
public interface ShowcaseApi {

    /** Opens a showcase with a title, subtitle, side lines and two extra fields. */
    boolean open(String title, String subtitle, List<String> lines, String media, String url);
}
