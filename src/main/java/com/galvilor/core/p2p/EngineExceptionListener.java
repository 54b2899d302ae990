/*
 * Receives engine failures, one method per area, each wrapped in an EngineException.
 */
package com.galvilor.core.p2p;

import com.galvilor.core.utils.EngineException;

/**
 * Told of the engine's errors.
 */
public interface EngineExceptionListener {
    void onTrackerException(EngineException e);

    void onSignalException(EngineException e);

    void onSchedulerException(EngineException e);

    void onOtherException(EngineException e);
}
