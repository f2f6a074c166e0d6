/*
 * Robolectric entry point that starts the service the way the host would and prints the windows
 * that result. The order matters: overlay drawing and the content providers are set up before the
 * service is created, so the start sees them. Every window is given focus before the main looper
 * advances one second of fake time. Only after that are each window's title, type, gravity, panel
 * height and bottom button labels printed.
 */
package com.coloros.personalassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.coloros.personalassistant.core.PersonalAssistantService;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.sceneservice.ScenesSettingsProvider;
import com.nearme.romupdate.RomUpdateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The program's start under its host, Robolectric: the host has created BaseApplication from the
 * manifest; this does only the host's part (overlay permission, the other apps' providers, the
 * service start with -DstartBy, default "2", focus for the new window) and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service starts, so any overlay permission check made during the start
        // sees it granted.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupContentProvider(ScenesSettingsProvider.class, ScenesSettingsProvider.AUTHORITY);
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);

        Intent intent = new Intent(app, PersonalAssistantService.class);
        // Passing -DstartBy with no value leaves the extra off entirely instead of sending an
        // empty one.
        String startBy = System.getProperty("startBy", "2");
        if (!startBy.isEmpty()) {
            intent.putExtra("startBy", startBy);
        }
        // Called directly, not through the controller, which would idle the looper before the
        // host has given the new window its focus.
        Robolectric.buildService(PersonalAssistantService.class, intent).create().get()
                .onStartCommand(intent, 0, 1);

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        for (View window : windows) {
            ((ShadowViewRootImpl) Shadow.extract(window.getParent())).callWindowFocusChanged(true);
        }
        // Runs the main-thread work that falls due within one second of fake time, so posted and
        // delayed tasks settle before anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("started with startBy \"" + startBy + "\", windows added: " + windows.size());
        for (View window : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // Expects each window root to be a ViewGroup whose first child is the panel; any other
            // layout fails with a cast or null error.
            View panel = ((ViewGroup) window).getChildAt(0);
            System.out.println("window: " + params.getTitle() + ", type " + params.type
                    + (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    ? " (application overlay)" : "") + ", gravity bottom "
                    + (params.gravity == android.view.Gravity.BOTTOM));
            System.out.println("panel: " + panel.getClass().getSimpleName() + ", height "
                    + panel.getLayoutParams().height);
            // The three bottom buttons are read as TextViews, and their labels show which actions
            // the panel offered.
            for (int id : new int[]{R.id.bottom_start_button, R.id.bottom_middle_button, R.id.bottom_end_button}) {
                System.out.println("button: " + ((TextView) panel.findViewById(id)).getText());
            }
        }
    }
}
