package dev.ixvavex.api.waypoint;

import java.util.Collection;

/** The waypoint layer. */
public interface WaypointsApi {

    /** Sets a waypoint. */
    boolean set(Waypoint waypoint);

    /** Removes one waypoint by id. */
    boolean remove(String id);

    /** Removes every waypoint. */
    boolean clear();

    /** Every waypoint currently in force. */
    Collection<Waypoint> active();
}
