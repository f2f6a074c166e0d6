/*
 * The helper the tests drive the app through; setUp must run first in each test. setUp grants the
 * overlay permission, registers the two other-app providers and waits for the start-up config
 * load. start and open launch the service, while windows, panel and focus inspect and drive the
 * overlay windows. idle moves time on, the put and notify methods announce setting changes, and
 * statistics reads the logged events.
 */
package com.coloros.personalassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.coloros.personalassistant.core.PersonalAssistantService;
import com.coloros.personalassistant.core.RomUpdateManager;
import com.coloros.personalassistant.ui.panel.SmartPanel;
import com.coloros.sceneservice.ScenesSettingsProvider;
import com.nearme.romupdate.RomUpdateProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the system does around the app in the tests: permissions, other apps' providers, service
 * starts, window focus, settings changes and the passing of time.
 */
public final class PanelHost {
    private PanelHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Overlay permission granted, the other apps' providers present, and the app's start-up
     * config load finished.
     */
    public static void setUp() {
        // Grants the overlay permission that the panel's overlay window type requires.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupContentProvider(ScenesSettingsProvider.class, ScenesSettingsProvider.AUTHORITY);
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        long end = System.currentTimeMillis() + 5000;
        // The start-up load fills four lists; this waits up to 5 s for all four and returns either
        // way.
        while (RomUpdateManager.getConfigLists().size() < 4 && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    /**
     * Starts the service as the system does and gives any new window its focus.
     */
    public static void start(String startBy) {
        Intent intent = new Intent(app(), PersonalAssistantService.class);
        // A null startBy leaves the extra out, which PanelStatisticsTest uses to show that nothing
        // is recorded.
        if (startBy != null) {
            intent.putExtra("startBy", startBy);
        }
        // Windows that existed before this start stay unfocused; only those it added get focus, as
        // the system gives a newly shown window.
        int before = windows().size();
        // create() runs onCreate; onStartCommand is then called by hand with start id 1.
        Robolectric.buildService(PersonalAssistantService.class, intent).create().get()
                .onStartCommand(intent, 0, 1);
        List<View> windows = windows();
        for (int i = before; i < windows.size(); i++) {
            focus(windows.get(i), true);
        }
    }

    /**
     * Starts with the home key and lets the show animations finish (the drag step ends by its
     * 2 s timeout, as no drag window answers here).
     */
    public static View open() {
        start("2");
        idle(2500);
        // The panel is taken as the first window, so callers assume no other window was open.
        return windows().get(0);
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // Copied, so callers hold a snapshot that later adds and removes do not change.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    public static SmartPanel panel(View window) {
        // The window root's first child is the panel.
        return (SmartPanel) ((ViewGroup) window).getChildAt(0);
    }

    /**
     * The window's parent is its view root; reporting a focus change there reaches the app's focus
     * callbacks.
     */
    public static void focus(View window, boolean hasFocus) {
        ((ShadowViewRootImpl) Shadow.extract(window.getParent())).callWindowFocusChanged(hasFocus);
    }

    /**
     * Advances the clock and lets the main looper, the animation thread and the pool catch up.
     */
    public static void idle(long millis) {
        // Works in 100 ms steps: each moves the looper clock and runs what falls due, then sleeps
        // briefly so other threads can post back. For example, idle(250) takes three steps (300
        // ms), and idle(0) takes none.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(5);
        }
        // Then ten rounds of a 30 ms real sleep plus idle, without moving the clock, to drain work
        // that other threads hand back to the main looper.
        for (int i = 0; i < 10; i++) {
            sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void putGlobal(String key, int value) {
        Settings.Global.putInt(app().getContentResolver(), key, value);
        // Notifies observers of the key's URI, so the app reacts as it would to a real settings
        // change.
        notifyChange(Settings.Global.getUriFor(key));
    }

    public static void putSecure(String key, int value) {
        Settings.Secure.putInt(app().getContentResolver(), key, value);
        notifyChange(Settings.Secure.getUriFor(key));
    }

    public static void notifyChange(Uri uri) {
        app().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The events the statistics stand-in logged, as "appId eventId {map}".
     */
    public static List<String> statistics() {
        List<String> events = new ArrayList<>();
        // Events come from log lines under the statistics tag, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NearMeStatistics")) {
            events.add(item.msg);
        }
        return events;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep itself just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}
