/*
 * Tests how the panel animation state machine ends its show and hide runs: either the global drag
 * setting reports that the drag window has stopped, or a timeout ends the run. Each test runs on a
 * fresh app through FreshAppRunner and PanelHost. The tests check window counts, the animation
 * resources logged for each drag, and the manager's idle flag.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.panel.animation.AnimationCallback;
import com.coloros.personalassistant.ui.panel.animation.PanelAnimationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(FreshAppRunner.class)
public class AnimationStateTest {
    /**
     * Name of the global setting that dragWindowRuns writes.
     */
    private static final String DRAG_STATE = "personal_assistant_animation_state";

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    /**
     * The host's drag window runs: the setting goes 1 while it moves, then 0.
     */
    private void dragWindowRuns() {
        PanelHost.putGlobal(DRAG_STATE, 1);
        // 400 ms of movement, then 100 ms for the app to react to the reset to 0.
        PanelHost.idle(400);
        PanelHost.putGlobal(DRAG_STATE, 0);
        PanelHost.idle(100);
    }

    @Test
    public void dragSettingEndsShowAndHideBeforeTheTimeout() {
        PanelHost.start("2");
        // The panel window exists after this open, since the tests below index windows().get(0).
        PanelHost.idle(400);
        dragWindowRuns();
        // Back starts the hide run, and the second drag cycle ends it, so the window is gone
        // without waiting for any timeout.
        PanelHost.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(100);
        dragWindowRuns();
        assertEquals(0, PanelHost.windows().size());
        // The first logged drag must use the bottom-to-empty animation and the second the
        // empty-to-bottom one, one for each show and hide. The ids are matched as space-delimited
        // numbers so that one id cannot match inside another.
        List<ShadowLog.LogItem> drags = ShadowLog.getLogsForTag("OppoWindowManager");
        assertTrue(drags.get(0).msg.contains(" " + R.anim.screen_drager_bottom_to_empty + " "));
        assertTrue(drags.get(1).msg.contains(" " + R.anim.screen_drager_empty_to_bottom + " "));
    }

    @Test
    public void closeAskedWhileShowingRunsAfterTheTimeout() {
        PanelHost.start("2");
        PanelHost.idle(400);
        // This first back arrives while the show run has had no drag end.
        PanelHost.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        // 2500 ms later the window must still be there; only after a second back and another 2500
        // ms is it gone.
        assertEquals(1, PanelHost.windows().size());
        PanelHost.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
    }

    /**
     * Two idle messages are queued and only the first is handled before the next animation is
     * made ready; the second must not take that run's timeout away.
     */
    @Test
    public void staleIdleMessageLeavesTheNextRunItsTimeout() {
        PanelHost.open();
        PanelAnimationManager manager = PanelAnimationManager.getInstance();
        AnimationCallback callback = manager.getStateMachineCallback();
        // Finds the worker looper by its thread name, so its queue can be paused and stepped one
        // task at a time.
        ShadowLooper worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("PersonalAssistantAsyncHandler".equals(looper.getThread().getName())) {
                worker = shadowOf(looper);
            }
        }
        // Paused so the ready callback and both idle callbacks queue up instead of running as they
        // are posted.
        worker.pause();
        callback.onAnimationReady(7);
        callback.onAnimationIdle();
        callback.onAnimationIdle();
        // Two steps run the ready and the first idle, which leaves the second idle queued ahead of
        // the next ready.
        worker.runOneTask();
        worker.runOneTask();
        assertTrue(manager.isIdle());
        callback.onAnimationReady(7);
        // idle runs the stale idle before the new ready, so the manager must end up busy.
        worker.idle();
        assertFalse(manager.isIdle());
        // The new run's timeout, due within 2000 ms, then returns the manager to idle.
        worker.idleFor(Duration.ofMillis(2000));
        assertTrue(manager.isIdle());
    }
}
