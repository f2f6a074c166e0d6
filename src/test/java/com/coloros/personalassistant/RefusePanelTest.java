package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.coloros.personalassistant.provider.UserDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(FreshAppRunner.class)
public class RefusePanelTest {
    private static final String CAN_NOT_SHOW = "The panel can not be shown here";

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    private void assertRefused(String toast) {
        PanelHost.start("2");
        PanelHost.idle(100);
        assertEquals(0, PanelHost.windows().size());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutOverlayPermissionToastNamesTheApp() {
        ShadowSettings.setCanDrawOverlays(false);
        assertRefused("Smart Panel needs the permission to display over other apps");
    }

    @Test
    public void silentRefusals() {
        assertFalse(UserDataHelper.isScreenAssistantDisabled());
        Settings.Secure.putInt(PanelHost.app().getContentResolver(), "disable_assistant_screen", 1);
        assertTrue(UserDataHelper.isScreenAssistantDisabled());
        assertRefused(null);
        Settings.Secure.putInt(PanelHost.app().getContentResolver(), "disable_assistant_screen", 0);

        KeyguardManager keyguard = (KeyguardManager) PanelHost.app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        assertRefused(null);
        shadowOf(keyguard).setKeyguardLocked(false);

        PowerManager power = (PowerManager) PanelHost.app().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        assertRefused(null);
    }

    @Test
    public void statusBarExpandedToastsCanNotShow() {
        PanelHost.putSecure("panel_bar_expandable", 1);
        assertRefused(CAN_NOT_SHOW);
    }

    @Test
    public void landscapeToastsCanNotShow() {
        RuntimeEnvironment.setQualifiers("+land");
        assertRefused(CAN_NOT_SHOW);
    }

    @Test
    public void screenDragModeToastsCanNotShow() {
        ShadowSystemProperties.override("persist.sys.oppo.screendrag", "2,0,0,0");
        assertRefused(CAN_NOT_SHOW);
    }

    @Test
    public void forbiddenTopActivityToastsCanNotShow() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
        ActivityManager am = (ActivityManager) PanelHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertRefused(CAN_NOT_SHOW);
    }
}
