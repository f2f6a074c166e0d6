/*
 * Tests opening the panel. A start with startBy "2" adds one overlay window at the bottom, with
 * the empty-panel height and three labelled buttons, and logs a drag-window request. A second
 * start while the panel is open adds no window, and back closes it, with the open recorded as
 * homeKey. A start with "1" is recorded as powerKey instead.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.panel.SmartPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(FreshAppRunner.class)
public class OpenPanelTest {

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    @Test
    public void homeKeyOpensPanelAtBottomWithButtons() {
        View window = PanelHost.open();

        assertEquals(1, PanelHost.windows().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(Gravity.BOTTOM, params.gravity);
        SmartPanel panel = PanelHost.panel(window);
        // With no cards, the panel takes the empty-height resource.
        assertEquals(PanelHost.app().getResources().getInteger(R.integer.panel_height_empty),
                panel.getLayoutParams().height);
        assertEquals("Recognize", ((TextView) panel.findViewById(R.id.bottom_start_button)).getText());
        assertEquals("Speech", ((TextView) panel.findViewById(R.id.bottom_middle_button)).getText());
        assertEquals("Scan", ((TextView) panel.findViewById(R.id.bottom_end_button)).getText());

        // The first window-manager log line is the drag request: the package, the bottom-to-empty
        // animation id and two further values.
        assertEquals("startColorDragWindow com.coloros.personalassistant "
                        + R.anim.screen_drager_bottom_to_empty + " 2 480",
                ShadowLog.getLogsForTag("OppoWindowManager").get(0).msg);

        // A repeat start while the panel is up must reuse the existing window.
        PanelHost.start("2");
        assertEquals(1, PanelHost.windows().size());

        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waits out the close animation before counting windows.
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
        // The statistics list is the assertion message, so a failure prints what was logged.
        assertTrue(PanelHost.statistics().toString(), PanelHost.statistics().get(0).contains("homeKey"));
    }

    @Test
    public void powerKeyOpenIsRecorded() {
        PanelHost.start("1");
        // start does not wait for animations, so the window is fetched only after idling.
        PanelHost.idle(2500);
        View window = PanelHost.windows().get(0);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
        assertTrue(PanelHost.statistics().toString(), PanelHost.statistics().get(0).contains("powerKey"));
    }
}
