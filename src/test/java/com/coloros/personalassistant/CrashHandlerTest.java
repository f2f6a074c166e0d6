/*
 * Checks that a crash on any thread while the panel is shown goes through the app's
 * uncaught-exception handler. That handler adds one more window-manager request (read as
 * cancelling the drag) and stores hide_card as false in local_config. It then still passes the
 * throwable on to the handler that was installed before the app started.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(FreshAppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashHandlerTest {

    @Test
    public void crashWhileShownCancelsDragStoresHideCardAndReachesPreviousHandler() throws Exception {
        // The runtime's own handler is in place before the app starts, as on a device.
        List<Throwable> reached = new ArrayList<>();
        // Installed before getApplication, so the handler the app sets during start-up finds this
        // one as the previous handler and must chain to it; the list records every throwable that
        // arrives.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reached.add(ex));
        RuntimeEnvironment.getApplication();
        PanelHost.setUp();
        PanelHost.open();
        // Counts the window-manager log lines that opening produced, so the crash can be shown to
        // add exactly one.
        int dragRequests = ShadowLog.getLogsForTag("OppoWindowManager").size();

        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join returns only after the uncaught throwable has run through the default handler chain
        // on that thread.
        thread.join();

        assertEquals(List.of(crash), reached);
        assertEquals(dragRequests + 1, ShadowLog.getLogsForTag("OppoWindowManager").size());
        // Gives the preference write time to land before it is read.
        PanelHost.idle(100);
        // With a default of true, a false result means the key was stored as false; the contains
        // check below also rules out a missing key.
        assertFalse(PanelHost.app().getSharedPreferences("local_config", Context.MODE_PRIVATE)
                .getBoolean("hide_card", true));
        assertTrue(PanelHost.app().getSharedPreferences("local_config", Context.MODE_PRIVATE)
                .contains("hide_card"));
    }
}
