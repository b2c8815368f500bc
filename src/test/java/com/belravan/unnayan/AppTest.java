package com.belravan.unnayan;

import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric creates a new Application for each test in one JVM, while
 * LeakCanary allows its install once per process: its installed watcher is cleared after each test
 * so the next Belravan.onCreate runs whole, as it does in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A device creates the manifest's content providers when the app starts; Robolectric does not.
     * ButterKnife's click debounce is re-enabled by a message that an earlier test's looper may have
     * dropped: a new process starts with it enabled.
     */
    @Before
    public void startProcess() throws Exception {
        Robolectric.setupContentProvider(ChuckContentProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".chuck.provider");
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * Answers to calls still in flight land while this test's app is alive: run later, a row they bind
     * would lay out during the next test's setup, before Robolectric has its new application.
     */
    @After
    public void settle() throws Exception {
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @After
    public void endProcess() throws Exception {
        Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                .getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
    }
}
