package com.galvilor.core.buffer;

/**
 * Holds the player that the app hands in; null while there is none.
 */
public final class PlayerHolder {
    /**
     * Volatile, so a player set on one thread is seen by the engine's threads.
     */
    private static volatile PlayerInteractor playerInteractor;

    public static PlayerInteractor getPlayerInteractor() {
        return playerInteractor;
    }

    public static void setPlayerInteractor(PlayerInteractor interactor) {
        playerInteractor = interactor;
    }
}
