/*
 * Checks that NamedThreadFactory puts its prefix before a pool-N-thread-M name, so the factory's
 * first thread ends in thread-1.
 */
package com.applovin.mediation.adapters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NamedThreadFactoryTest {

    @Test
    public void threadNamesGetThePrefix() {
        Thread thread = new NamedThreadFactory("applovin-").newThread(() -> { });
        assertTrue(thread.getName(), thread.getName().matches("applovin-pool-\\d+-thread-1"));
    }
}
