package dev.ixvavex.api.players;

import java.util.UUID;

/**
 * Player presentation: nametags, the tab list, teams and nicking.
 */
public interface PlayersApi {

    boolean nametag(Nametag tag);

    /** Clears the nametags of the given players. */
    boolean clearNametags(UUID... players);

    /** Sends a tab list update. */
    boolean tabList(TabList update);

    boolean team(Team team);

    /**
     * Takes the same ids that were passed to Team.builder and that Team.id returns.
     */
    boolean removeTeams(String... ids);

    boolean nick(String nick);
}
