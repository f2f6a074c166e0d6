/*
 * Tests the foreground tracking that closes the panel or toggles the accessibility setting. Two
 * paths feed it: window-state events delivered to the accessibility service, and the app-change
 * broadcast, after which the app reads the top activity from ActivityManager's task list. A switch
 * to the Recents activity, reported under its own package, closes an open panel. A switch to the
 * package in the asset's list 3 turns the accessibility setting on, and any other package turns it
 * off. The setting also follows the service's own create and destroy.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;

import com.coloros.personalassistant.provider.UserDataHelper;
import com.coloros.personalassistant.ui.common.monitor.PersonalAssistantAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

@RunWith(FreshAppRunner.class)
public class ForegroundMonitorTest {
    private static final String RECENTS = "com.android.systemui.recents.RecentsActivity";

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    /**
     * Builds a TYPE_WINDOW_STATE_CHANGED event; className may be null, to test events that carry
     * no class.
     */
    private AccessibilityEvent windowEvent(String packageName, String className) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        return event;
    }

    /**
     * Makes the shadow ActivityManager report one task whose top activity is the given component;
     * the app looks this up after the broadcast.
     */
    private void topActivity(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        ActivityManager am = (ActivityManager) PanelHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * The setting is written on the pool: waits up to 2 s for the expected value.
     */
    private boolean sceneSettingEnabled(boolean expected) {
        // Returns the last value read, so a timeout appears as a failed assertion rather than an
        // exception.
        long end = System.currentTimeMillis() + 2000;
        while (UserDataHelper.isAccessibilityServiceEnabled(PanelHost.app()) != expected
                && System.currentTimeMillis() < end) {
            PanelHost.sleep(20);
        }
        return UserDataHelper.isAccessibilityServiceEnabled(PanelHost.app());
    }

    @Test
    public void accessibilityEventForAutoHideActivityClosesPanel() {
        PersonalAssistantAccessibilityService service =
                Robolectric.setupService(PersonalAssistantAccessibilityService.class);
        PanelHost.open();
        // Three events that must not close the panel: an ordinary app, a system package with no
        // class name, and the Recents class under the app's own package instead of its real one.
        service.onAccessibilityEvent(windowEvent("com.example", "com.example.MainActivity"));
        service.onAccessibilityEvent(windowEvent("com.android.systemui", null));
        service.onAccessibilityEvent(windowEvent("com.coloros.personalassistant", RECENTS));
        // 2.5 s covers any close animation, so one remaining window means none of the three
        // matched.
        PanelHost.idle(2500);
        assertEquals(1, PanelHost.windows().size());

        // Package and class now both match, so the panel closes.
        service.onAccessibilityEvent(windowEvent("com.android.systemui", RECENTS));
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
    }

    @Test
    public void romAppChangeToAutoHideActivityClosesPanel() {
        PanelHost.open();
        // No accessibility event is sent here; the broadcast alone makes the app look up the top
        // task.
        topActivity("com.android.systemui", RECENTS);
        PanelHost.app().sendBroadcast(new Intent("oppo.intent.action.ROM_APP_CHANGE"));
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
    }

    @Test
    public void startAsPackageTurnsAccessibilityOnOtherPackageOff() {
        PanelHost.open();
        // This is the package named in the asset's list 3, which switches the setting on.
        topActivity("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        PanelHost.app().sendBroadcast(new Intent("oppo.intent.action.ROM_APP_CHANGE"));
        PanelHost.idle(0);
        assertTrue(sceneSettingEnabled(true));

        // Any other package switches it off again.
        topActivity("com.example", "com.example.MainActivity");
        PanelHost.app().sendBroadcast(new Intent("oppo.intent.action.ROM_APP_CHANGE"));
        PanelHost.idle(0);
        assertFalse(sceneSettingEnabled(false));
    }

    @Test
    public void accessibilityServiceLifecycleFollowsTheSetting() throws Exception {
        // Reads the service as declared in the manifest, so its declared config can be checked: it
        // must ask only for window-state events.
        ResolveInfo installed = PanelHost.app().getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(PanelHost.app().getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(installed, PanelHost.app());
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, info.eventTypes);
        ServiceController<PersonalAssistantAccessibilityService> controller =
                Robolectric.buildService(PersonalAssistantAccessibilityService.class).create();
        assertTrue(PersonalAssistantAccessibilityService.isAlive());
        assertTrue(sceneSettingEnabled(true));
        controller.destroy();
        assertFalse(PersonalAssistantAccessibilityService.isAlive());
        assertFalse(sceneSettingEnabled(false));
    }
}
