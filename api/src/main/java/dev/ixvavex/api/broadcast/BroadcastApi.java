package dev.ixvavex.api.broadcast;

import java.util.UUID;

/** Broadcast mode: the observer scoreboard and a follow camera. */
public interface BroadcastApi {

    /**
     * Observer.off() gives the frame that closes the scoreboard.
     */
    boolean observer(Observer observer);

    boolean follow(UUID player, Follow mode, double distance, boolean smooth);

    boolean stopFollowing();

    /** The camera styles follow mode offers. */
    enum Follow {
        THIRD_PERSON, FIRST_PERSON, ORBIT
    }
}
