package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class AnimationStateTest {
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
        PanelHost.idle(400);
        PanelHost.putGlobal(DRAG_STATE, 0);
        PanelHost.idle(100);
    }

    @Test
    public void dragSettingEndsShowAndHideBeforeTheTimeout() {
        PanelHost.start("2");
        PanelHost.idle(400);
        dragWindowRuns();
        PanelHost.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(100);
        dragWindowRuns();
        assertEquals(0, PanelHost.windows().size());
    }

    @Test
    public void closeAskedWhileShowingRunsAfterTheTimeout() {
        PanelHost.start("2");
        PanelHost.idle(400);
        PanelHost.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        assertEquals(1, PanelHost.windows().size());
        PanelHost.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
    }
}
