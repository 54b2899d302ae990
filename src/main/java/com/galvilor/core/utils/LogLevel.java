package com.galvilor.core.utils;

import com.orhanobut.logger.Logger;

/**
 * The lowest priority that the engine's Logger prints.
 */
public enum LogLevel {
    /**
     * Values are Logger's priorities. A level prints its own priority and all higher ones.
     */
    VERBOSE(Logger.VERBOSE), DEBUG(Logger.DEBUG), INFO(Logger.INFO), WARN(Logger.WARN), ERROR(Logger.ERROR);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
