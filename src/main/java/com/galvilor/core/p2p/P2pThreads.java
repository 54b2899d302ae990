package com.galvilor.core.p2p;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The engine's own thread, for short work that must not wait behind the caller.
 */
public final class P2pThreads {
    public static final Handler executor;

    static {
        // Started when the class is first loaded. Posted work runs in order on this one thread.
        HandlerThread thread = new HandlerThread("p2p");
        thread.start();
        executor = new Handler(thread.getLooper());
    }
}
