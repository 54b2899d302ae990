package com.galvilor.core.buffer;

import com.galvilor.core.abs.AbstractP2pComponent;

import java.util.concurrent.Callable;

/**
 * Asks the held player for its buffered duration on behalf of a component.
 */
public class BufferedDurationTask implements Callable<Long> {
    public BufferedDurationTask(AbstractP2pComponent component) {
    }

    @Override
    public Long call() {
        // Throws NullPointerException while PlayerHolder holds no player, so callers must handle
        // that case.
        return PlayerHolder.getPlayerInteractor().onBufferedDuration();
    }
}
