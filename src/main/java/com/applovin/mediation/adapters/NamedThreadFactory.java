/*
 * Wraps the JDK default thread factory, keeping its thread settings but putting a fixed prefix
 * before each thread's name.
 */
package com.applovin.mediation.adapters;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class NamedThreadFactory
        implements ThreadFactory {
    private ThreadFactory defaultFactory;
    private String        prefix;

    NamedThreadFactory(String prefix) {
        defaultFactory = Executors.defaultThreadFactory();
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        // For example, prefix "x-" turns a default name like "pool-1-thread-2" into
        // "x-pool-1-thread-2".
        thread.setName(prefix + thread.getName());
        return thread;
    }
}
