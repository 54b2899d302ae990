package com.galvilor.core.abs;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;

/**
 * A part of the engine that tells the scheduler how much of the stream the player holds; the
 * engine hands it its settings, statistics listener and debug flag.
 */
public abstract class AbstractP2pComponent {
    /**
     * The arguments are not kept here, so a subclass that needs them must store them itself.
     */
    protected AbstractP2pComponent(P2pConfig config, P2pStatisticsListener p2pStatisticsListener, boolean debug) {
    }

    public abstract void resetDefault();

    public abstract long getBufferedDuration();
}
