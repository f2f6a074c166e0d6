/*
 * Tests the panel's three buttons. Each click closes the panel and records its closeBy reason. It
 * also logs an activity-manager call naming the app and its uid. Only after that does it start the
 * screen-recognition service, the speech service or the object-scanner activity.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.coloros.personalassistant.smartpanel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(FreshAppRunner.class)
public class PanelButtonsTest {
    /**
     * The application's shadow, which queues the services and activities the app starts.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        PanelHost.setUp();
        app = shadowOf(PanelHost.app());
    }

    /**
     * Clicks the button; nothing starts until the panel has closed and detached.
     */
    private void click(int buttonId, String closeBy) {
        View window = PanelHost.open();
        window.findViewById(buttonId).performClick();
        // After 100 ms the panel is still closing, so nothing may have started yet.
        PanelHost.idle(100);
        assertNull(app.peekNextStartedService());
        assertNull(app.peekNextStartedActivity());
        // After the full close time, the window must be gone and the start must have been issued.
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
        assertTrue(PanelHost.statistics().get(0).contains("\"closeBy\":\"" + closeBy + "\""));
        // The logged call carries the app's own uid, read here rather than fixed.
        int uid = PanelHost.app().getApplicationInfo().uid;
        assertEquals("handleAppFromControlCenter com.coloros.personalassistant " + uid,
                ShadowLog.getLogsForTag("OppoActivityManager").get(0).msg);
    }

    @Test
    public void startButtonStartsScreenRecognition() {
        click(R.id.bottom_start_button, "clickScreenRecognition");
        // getNext removes the queued intent, whereas the peeks in click only check that the queue
        // was empty.
        Intent intent = app.getNextStartedService();
        // The action names the target service, and the package pins the app that must handle it.
        assertEquals("com.coloros.directui.EntranceService", intent.getAction());
        assertEquals("com.coloros.directui", intent.getPackage());
        assertEquals("com.coloros.personalassistant", intent.getStringExtra("triggered_app"));
        assertEquals(0, intent.getIntExtra("type", -1));
    }

    @Test
    public void middleButtonStartsSpeechAssist() {
        click(R.id.bottom_middle_button, "clickSpeech");
        Intent intent = app.getNextStartedService();
        assertEquals("heytap.intent.action.ACTIVATE_SPEECH_ASSIST", intent.getAction());
        assertEquals("com.heytap.speechassist", intent.getPackage());
        assertEquals(0x100, intent.getIntExtra("start_type", 0));
    }

    @Test
    public void endButtonStartsObjectScannerInNewTask() {
        click(R.id.bottom_end_button, "clickScan");
        Intent intent = app.getNextStartedActivity();
        assertEquals("coloros.intent.action.OBJECT_SCANNER", intent.getAction());
        // Both flags must be set: a new task, with any older task for it cleared.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
