package lib.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringMatchingTest {

    @Test
    public void endsWithHonoursCase() {
        assertTrue(StringMatchingKt.endsWith("trace1.txt", ".txt", false));
        assertFalse(StringMatchingKt.endsWith("trace1.TXT", ".txt", false));
        assertTrue(StringMatchingKt.endsWith("trace1.TXT", ".txt", true));
        assertFalse(StringMatchingKt.endsWith("txt", "trace.txt", true));
        assertFalse(StringMatchingKt.endsWith("txt", "trace.txt", false));
    }

    @Test
    public void regionMatchesHonoursCase() {
        assertTrue(StringMatchingKt.regionMatches("AppMonitorSDKLogs", 3, "xMonitor", 1, 7, false));
        assertFalse(StringMatchingKt.regionMatches("AppMonitorSDKLogs", 3, "xmonitor", 1, 7, false));
        assertTrue(StringMatchingKt.regionMatches("AppMonitorSDKLogs", 3, "xmonitor", 1, 7, true));
        assertFalse(StringMatchingKt.regionMatches("App", 2, "ppx", 0, 3, true));
    }
}
