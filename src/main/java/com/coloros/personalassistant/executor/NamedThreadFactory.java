/*
 * Thread factory that numbers threads from 1 in creation order, so the first thread is PA-pool-1.
 * The atomic counter keeps the numbers unique when threads are created concurrently.
 */
package com.coloros.personalassistant.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "PA-pool-<n>" so they can be told apart in logs.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "PA-pool-" + count.incrementAndGet());
    }
}
