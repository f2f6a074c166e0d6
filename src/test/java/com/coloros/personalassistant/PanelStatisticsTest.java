/*
 * Tests the panel statistics. One open and close produce exactly one panelAction event holding
 * both the open (home key, time, card count) and the close reason. A focus loss is reported only
 * after 800 ms, and a new start within that time cancels the report. A start without startBy
 * records nothing. It also checks how reportEventWithPairs turns argument pairs into a map.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.coloros.personalassistant.util.StatisticsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(FreshAppRunner.class)
public class PanelStatisticsTest {

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    @Test
    public void openAndCloseSendOnePanelAction() {
        View window = PanelHost.open();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        List<String> events = PanelHost.statistics();
        assertEquals(1, events.size());
        // The time value is only checked to be digits, and the braces are escaped for the regex.
        assertTrue(events.get(0), events.get(0).matches("2022001 panelAction \\{userActions=\\{"
                + "\"open\":\\{\"openBy\":\"homeKey\",\"time\":\"\\d+\",\"cardCount\":\"0\"},"
                + "\"close\":\\{\"closeBy\":\"back\"}}}"));
    }

    @Test
    public void focusLossIsReported800msLater() {
        PanelHost.focus(PanelHost.open(), false);
        // At 600 ms, still under 800, nothing is logged; 300 ms more passes the 800 mark.
        PanelHost.idle(600);
        assertTrue(PanelHost.statistics().isEmpty());
        PanelHost.idle(300);
        assertEquals(1, PanelHost.statistics().size());
    }

    @Test
    public void newOpenWithinTheDelayCancelsTheFocusLossReport() {
        PanelHost.focus(PanelHost.open(), false);
        PanelHost.idle(400);
        // A start 400 ms after the focus loss; with the panel open, it closes the panel, and the
        // assertions require that no event at all is logged.
        PanelHost.start("1");
        PanelHost.idle(3000);
        assertEquals(0, PanelHost.windows().size());
        assertTrue(PanelHost.statistics().isEmpty());
    }

    @Test
    public void eventPairsDropEmptyKeysAndValues() {
        // The pairs are handled as follows: (a, 1) is kept; (b, null) is dropped for its null
        // value; ("", 2) is dropped for its empty key; (null, "x") is kept, with its key printed
        // as null.
        StatisticsUtils.reportEventWithPairs("event", "a", 1, "b", null, "", 2, null, "x");
        assertEquals(List.of("2022001 event {a=1, null=x}"), PanelHost.statistics());
    }

    @Test
    public void startWithoutStartByRecordsNothing() {
        PanelHost.start(null);
        PanelHost.idle(2500);
        View window = PanelHost.windows().get(0);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PanelHost.idle(2500);
        assertEquals(0, PanelHost.windows().size());
        assertTrue(PanelHost.statistics().isEmpty());
    }
}
