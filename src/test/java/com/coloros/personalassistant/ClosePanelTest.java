/*
 * Opens the panel before each test, drives one way of closing it, and then checks through
 * assertClosed that the window, the controller state, the listener calls and the statistics all
 * agree. The PanelManager listener is added before the open, so one full show and close yields
 * exactly true and then false in panelStates. Most paths need idling, usually 2500 ms, before the
 * close completes. Screen off and rotation expect removal with no idle time.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.coloros.personalassistant.height.SmartPanelManager;
import com.coloros.personalassistant.panel.manager.PanelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(FreshAppRunner.class)
public class ClosePanelTest {
    /**
     * Filled by the listener in call order, so a duplicate or a missing notification changes the
     * list and fails the equality check.
     */
    private final List<Boolean> panelStates = new ArrayList<>();
    private View window;

    @Before
    public void setUp() {
        PanelHost.setUp();
        PanelManager.getInstance().addPanelListener(panelStates::add);
        window = PanelHost.open();
    }

    /**
     * The window is gone, the controller cleared, listeners told, the reason recorded, and the
     * panel opens again.
     */
    private void assertClosed(String closeBy) {
        assertEquals(0, PanelHost.windows().size());
        assertFalse(SmartPanelManager.isPanelShowing());
        // Exactly one show and one hide; a second close notification would add another false.
        assertEquals(List.of(true, false), panelStates);
        List<String> events = PanelHost.statistics();
        // Exactly one statistics event is expected, and its text holds the closeBy reason as a
        // JSON field; the event text doubles as the failure message.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"closeBy\":\"" + closeBy + "\""));
        // Reopening shows that the close left nothing behind that would block the next show.
        PanelHost.open();
        assertEquals(1, PanelHost.windows().size());
    }

    private void closeSystemDialogs(String reason) {
        // Sent through the app, so the panel's receiver gets it; the reason extra decides whether
        // the panel reacts.
        PanelHost.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        PanelHost.idle(2500);
    }

    @Test
    public void backKeyCloses() {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        assertClosed("back");
    }

    @Test
    public void homeKeyClosesOtherDialogReasonsDoNot() {
        // The assist reason is ignored, while homekey closes the panel with the reason home.
        closeSystemDialogs("assist");
        assertEquals(1, PanelHost.windows().size());
        closeSystemDialogs("homekey");
        assertClosed("home");
    }

    @Test
    public void recentAppsCloses() {
        closeSystemDialogs("recentapps");
        assertClosed("recent");
    }

    @Test
    public void tapAboveThePanelClosesTapOnItDoesNot() {
        int[] location = new int[2];
        PanelHost.panel(window).getLocationOnScreen(location);
        // A touch 10 px below the panel's top edge lands on the panel and must keep it open.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, location[1] + 10, 0));
        PanelHost.idle(2500);
        assertEquals(1, PanelHost.windows().size());
        // A touch 10 px above the panel's top edge is blank space and must close it.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, location[1] - 10, 0));
        PanelHost.idle(2500);
        assertClosed("clickBlank");
    }

    @Test
    public void focusLossClosesAndIsReportedLater() {
        // Focus loss closes the panel, but its statistics event comes later: none within 500 ms,
        // and one by 2500 ms.
        PanelHost.focus(window, false);
        PanelHost.idle(500);
        assertTrue(PanelHost.statistics().isEmpty());
        PanelHost.idle(2000);
        assertClosed("other");
    }

    @Test
    public void focusLossDuringAnimationClosesOnceIdle() {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        // The first panel's records are cleared, so the assertions below see only the second
        // start.
        panelStates.clear();
        PanelHost.statistics().clear();
        PanelHost.start("2");
        PanelHost.idle(300);
        // Focus is lost 300 ms into the new show run. The window stays until the run is idle, and
        // the close follows within the next 4500 ms, with one show and one hide recorded.
        PanelHost.focus(PanelHost.windows().get(0), false);
        PanelHost.idle(300);
        assertEquals(1, PanelHost.windows().size());
        PanelHost.idle(4500);
        assertEquals(0, PanelHost.windows().size());
        assertEquals(List.of(true, false), panelStates);
    }

    @Test
    public void screenOffRemovesAtOnce() {
        PowerManager power = (PowerManager) PanelHost.app().getSystemService(Context.POWER_SERVICE);
        // The power manager reports non-interactive while the screen off broadcast is handled;
        // interactive is restored before assertClosed reopens the panel.
        shadowOf(power).setIsInteractive(false);
        PanelHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) runs only work that is already due, so the removal must be immediate.
        PanelHost.idle(0);
        shadowOf(power).setIsInteractive(true);
        assertClosed("screenOff");
    }

    @Test
    public void incomingCallCloses() {
        TelephonyManager telephony = (TelephonyManager) PanelHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state reaches the shared call-state listener and closes the panel.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        PanelHost.idle(2500);
        assertClosed("incomingCall");
    }

    @Test
    public void statusBarExpandedCloses() {
        // Expanding the status bar closes the panel; the setting is reset to 0 before assertClosed
        // reopens it.
        PanelHost.putSecure("panel_bar_expandable", 1);
        PanelHost.idle(2500);
        PanelHost.putSecure("panel_bar_expandable", 0);
        assertClosed("other");
    }

    @Test
    public void rotationToLandscapeRemovesAtOnce() {
        // The landscape configuration is dispatched to the window, which must be removed with no
        // idle time; portrait is restored before the panel reopens.
        RuntimeEnvironment.setQualifiers("+land");
        window.dispatchConfigurationChanged(PanelHost.app().getResources().getConfiguration());
        PanelHost.idle(0);
        assertEquals(0, PanelHost.windows().size());
        assertEquals(List.of(true, false), panelStates);
        RuntimeEnvironment.setQualifiers("+port");
        PanelHost.open();
        assertEquals(1, PanelHost.windows().size());
    }
}
