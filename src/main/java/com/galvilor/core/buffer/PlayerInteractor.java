package com.galvilor.core.buffer;

/**
 * The player's side, which the app hands to PlayerHolder.
 */
public interface PlayerInteractor {
    /** In milliseconds. */
    long onBufferedDuration();
}
