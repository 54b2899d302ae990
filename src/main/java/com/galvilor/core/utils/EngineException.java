package com.galvilor.core.utils;

/**
 * An error of the engine, handed to its EngineExceptionListener with the failure that caused it.
 */
public class EngineException extends Exception {
    /**
     * Only wraps a cause. The message is the cause's toString().
     */
    public EngineException(Throwable cause) {
        super(cause);
    }
}
