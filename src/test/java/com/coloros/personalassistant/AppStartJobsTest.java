/*
 * Checks behaviour set up when the app starts: the delayed clearing of trace logs, rereading the
 * log level when its setting changes, the density chosen for the panel, and how the layout changes
 * when the navigation bar is shown. Each test gets a fresh app through FreshAppRunner. appStart is
 * taken when the test instance is built, and the sleeps measure from that time.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;

import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.panel.SmartPanel;
import com.coloros.personalassistant.util.DeviceFeatureUtil;
import com.coloros.personalassistant.util.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

@RunWith(FreshAppRunner.class)
public class AppStartJobsTest {
    private final long appStart = System.currentTimeMillis();

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    /**
     * Creates the directory if needed and the named empty files inside it. Every file must be new,
     * so a file left over from an earlier run fails the test.
     */
    private static File[] files(File dir, String... names) throws Exception {
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            assertTrue(files[i].createNewFile());
        }
        return files;
    }

    @Test
    public void traceLogsAreClearedAMinuteAfterStart() throws Exception {
        // Two log roots are cleaned: the normal folder under the app's external cache, and the
        // per-package folder under Download.
        File cacheDir = new File(PanelHost.app().getExternalCacheDir(), "AppMonitorSDKLogs/normal");
        File packageDir = new File(Environment.getExternalStorageDirectory(),
                "Download/AppMonitorSDKLogs/com.coloros.personalassistant/normal");
        // Only names that start with trace and end in .txt should go: trace1.txt and trace_2.txt,
        // but not trace.log, app.txt or notes.txt.
        File[] cache = files(cacheDir, "trace1.txt", "trace.log", "app.txt");
        File[] pkg = files(packageDir, "trace_2.txt", "notes.txt");

        // Sleeping for the remaining difference places the checks at 50 s and 65 s after appStart,
        // on either side of the one-minute clear. For example, if 2 s have already passed, the
        // first sleep is 48000 ms.
        PanelHost.sleep(50000 - (System.currentTimeMillis() - appStart));
        assertTrue(cache[0].exists());
        PanelHost.sleep(65000 - (System.currentTimeMillis() - appStart));
        assertFalse(cache[0].exists());
        assertTrue(cache[1].exists());
        assertTrue(cache[2].exists());
        assertFalse(pkg[0].exists());
        assertTrue(pkg[1].exists());
    }

    @Test
    public void logSwitchChangeRereadsTheLevel() {
        // Debug logging starts off. Changing the property alone does not turn it on; that happens
        // only once the log_switch_type change is delivered to the observer, which then rereads
        // the property.
        assertFalse(LogUtil.debug);
        ShadowSystemProperties.override("persist.sys.assert.panic", "true");
        assertFalse(LogUtil.debug);
        PanelHost.notifyChange(Settings.System.getUriFor("log_switch_type"));
        assertTrue(LogUtil.debug);
    }

    @Test
    public void densityFollowsTheDisplayOrTheResolutionSwitch() {
        PanelHost.open();
        // Without the resolution switch feature, the panel is expected to use the display density,
        // 480.
        assertEquals(480, PanelHost.app().getResources().getConfiguration().densityDpi);
        // The first panel is closed with back and 2500 ms of idling, so the second open starts
        // fresh.
        PanelHost.windows().get(0).dispatchKeyEvent(new android.view.KeyEvent(
                android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);

        // The feature is enabled and initFeatures runs again so it is read; with adjust level 2,
        // the next open is expected to use 430.
        shadowOf(PanelHost.app().getPackageManager())
                .setSystemFeature("oppo.resolutionswitch.feature.support", true);
        DeviceFeatureUtil.initFeatures(PanelHost.app());
        PanelHost.putSecure("coloros_screen_resolution_adjust", 2);
        PanelHost.open();
        assertEquals(430, PanelHost.app().getResources().getConfiguration().densityDpi);
    }

    @Test
    public void shownNavigationBarRaisesHeightsAndButtons() {
        // Marks the navigation bar as shown before the panel opens.
        ShadowSystemProperties.override("oppo.hide.navigationbar", "0");
        SmartPanel panel = PanelHost.panel(PanelHost.open());
        Resources res = PanelHost.app().getResources();
        // The expected raise is the framework navigation bar height plus one pixel. For example, a
        // 126 px bar makes the panel 127 px taller than panel_height_empty and sets the middle
        // button's bottom margin to 127.
        int navBar = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android")) + 1;
        assertEquals(res.getInteger(R.integer.panel_height_empty) + navBar, panel.getLayoutParams().height);
        ViewGroup.MarginLayoutParams button = (ViewGroup.MarginLayoutParams)
                panel.findViewById(R.id.bottom_middle_button).getLayoutParams();
        assertEquals(navBar, button.bottomMargin);
    }
}
