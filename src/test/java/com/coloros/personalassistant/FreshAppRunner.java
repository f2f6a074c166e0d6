/*
 * A Robolectric runner that forces a new sandbox for every test method. Each method gets its own
 * class name marked as not to be acquired, so no two methods share a configuration and no sandbox
 * is reused.
 */
package com.coloros.personalassistant;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each test its own sandbox, so the app's singletons start fresh as in a new process and
 * BaseApplication.onCreate runs once for them, as on a device.
 */
public class FreshAppRunner extends RobolectricTestRunner {
    /**
     * One key per method, kept across calls so the same method always gets the same configuration.
     */
    private static final Map<FrameworkMethod, String> KEYS = new HashMap<>();

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // For example, the first method seen gets fresh.Sandbox0 and the next fresh.Sandbox1; the
        // names only serve to make each configuration differ from the others.
        String key = KEYS.computeIfAbsent(method, m -> "fresh.Sandbox" + KEYS.size());
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(key).build();
    }
}
